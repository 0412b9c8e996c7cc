// Stand-in for Google Play services' Task (com.google.android.gms.tasks, not served by any registry): a task that has already succeeded.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The result of an operation that is already done and succeeded. Listeners are called on the main
 * looper, after the caller's current work, as a real asynchronous result would be.
 */
public class Task<TResult> {

	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public boolean isSuccessful() {
		return true;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
		final Task<TResult> task = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(task);
			}
		});
		return this;
	}
}
