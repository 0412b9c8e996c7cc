// Stand-in for the UEI IR control SDK's IControlCallback (not served by any registry): only what IControl.java uses.
package com.uei.control;

import android.os.IInterface;

/**
 * A callback the IR service can call back into; IControl only passes its binder (asBinder).
 */
public interface IControlCallback extends IInterface {
}
