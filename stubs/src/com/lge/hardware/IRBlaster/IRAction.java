// Stand-in for the LG IR blaster SDK's IRAction (not served by any registry): one key press to send, as IControl.java parcels it.
package com.lge.hardware.IRBlaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One IR action: which device, which of its functions (a key such as a digit), and for how many
 * milliseconds. Parcelled as deviceId, functionId, duration.
 */
public class IRAction implements Parcelable {

	public int deviceId;
	public int functionId;
	public int duration;

	public IRAction(int deviceId, int functionId, int duration) {
		this.deviceId = deviceId;
		this.functionId = functionId;
		this.duration = duration;
	}

	private IRAction(Parcel in) {
		deviceId = in.readInt();
		functionId = in.readInt();
		duration = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(deviceId);
		out.writeInt(functionId);
		out.writeInt(duration);
	}

	public static final Parcelable.Creator<IRAction> CREATOR = new Parcelable.Creator<IRAction>() {
		@Override
		public IRAction createFromParcel(Parcel in) {
			return new IRAction(in);
		}

		@Override
		public IRAction[] newArray(int size) {
			return new IRAction[size];
		}
	};
}
