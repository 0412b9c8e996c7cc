// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks, not served by any registry).
package com.google.android.gms.tasks;

/**
 * Called once the task is done.
 */
public interface OnCompleteListener<TResult> {

	void onComplete(Task<TResult> task);
}
