package com.zenmemex.cytacare.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.hardware.IRBlaster.Device;
import com.lge.hardware.IRBlaster.IControl;
import com.lge.hardware.IRBlaster.IRAction;

import java.util.Arrays;

/**
 * Changes channels through the IR service of LG phones (UEI QuickSet), reached with the
 * IControl binder proxy. The digit keys are those of the first device set up in the service whose
 * function labels include all ten digits. On a phone without that service nothing is bound and
 * the blaster is never ready.
 */
public class LG_IR {
	/** Package and service class of the LG IR service; its interface name is IControl.DESCRIPTOR. */
	private static final String UEI_PACKAGE = "com.uei.lg.quicksetsdk";
	private static final String UEI_SERVICE = "com.uei.control.Service";
	/** Function ids probed for the digit labels. */
	private static final int FUNCTION_IDS = 256;
	/** How long each key is held, and the pause after it, in milliseconds. */
	private static final int KEY_DURATION = 250;
	private static final int KEY_GAP = 300;

	/** The binding to the service; IR_Support.stop() closes it. */
	LGConnection mIR;
	private volatile boolean busyIR = false;
	/** Found on the first channel change: the device and the function id of each digit. */
	private int deviceId;
	private int[] digitKeys = null;

	public LG_IR(Context context) {
		mIR = new LGConnection(context.getApplicationContext());
	}

	/*
	 * Check if the LG IR service is bound
	 */
	public boolean mIR_ready() {
		return mIR.control != null;
	}

	/*
	 * check if IR module is busy
	 */
	public boolean isIRBusy() { return busyIR; }

	/*
	 * set IR module Busy or Available
	 */
	public void setBusyIR(boolean busy) { busyIR = busy; }

	/*
	 * send channelNo to the IR service, one digit key at a time
	 */
	public void changeChannel(final String channelNo) {
		final IControl control = mIR.control;
		if (control == null) {
			busyIR = false;
			return;
		}
		busyIR = true;
		Log.e("logatag", "LG IR channelNo: " + channelNo);
		// Binder calls block until the service answers, so they run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (digitKeys == null && !findDigitKeys(control)) {
						Log.e("logatag", "LG IR: no device with digit keys");
						return;
					}
					for (int i = 0; i < channelNo.length(); i++) {
						char c = channelNo.charAt(i);
						if (c < '0' || c > '9') {
							Log.e("logatag", "LG IR: not a channel number: " + channelNo);
							return;
						}
						control.sendIR(new IRAction(deviceId, digitKeys[c - '0'], KEY_DURATION));
						Thread.sleep(KEY_GAP);
					}
				} catch (RemoteException e) {
					Log.e("logatag", "LG IR send failed: " + e.getMessage());
				} catch (InterruptedException e) {
					Log.e("logatag", "LG IR interrupted");
				} finally {
					// Cleared whether or not sending succeeded.
					busyIR = false;
				}
			}
		}).start();
	}

	/**
	 * Looks through the service's devices for one whose function labels hold the ten digits, for
	 * example "1" or "Digit 1", and keeps its id and the digits' function ids.
	 */
	private boolean findDigitKeys(IControl control) throws RemoteException {
		Device[] devices = control.getDevices();
		if (devices == null) return false;

		int[] functionIds = new int[FUNCTION_IDS];
		for (int i = 0; i < FUNCTION_IDS; i++) functionIds[i] = i;

		for (Device device : devices) {
			if (device == null) continue;
			String[] labels = control.getAllFunctionLabelsByDevice(device.id, functionIds);
			if (labels == null) continue;
			int[] keys = new int[10];
			Arrays.fill(keys, -1);
			int found = 0;
			for (int i = 0; i < labels.length && i < FUNCTION_IDS; i++) {
				if (labels[i] == null) continue;
				String label = labels[i].trim().toLowerCase();
				if (label.startsWith("digit")) label = label.substring(5).trim();
				if (label.length() == 1 && label.charAt(0) >= '0' && label.charAt(0) <= '9'
						&& keys[label.charAt(0) - '0'] == -1) {
					keys[label.charAt(0) - '0'] = functionIds[i];
					found++;
				}
			}
			if (found == 10) {
				deviceId = device.id;
				digitKeys = keys;
				return true;
			}
		}
		return false;
	}

	/**
	 * The connection to the LG IR service. It binds at once if the service is installed; the
	 * proxy exists while the service is connected.
	 */
	static class LGConnection implements ServiceConnection {
		private final Context mContext;
		private boolean bound = false;
		volatile IControl control = null;

		LGConnection(Context context) {
			mContext = context;
			Intent intent = new Intent(IControl.DESCRIPTOR);
			intent.setClassName(UEI_PACKAGE, UEI_SERVICE);
			if (mContext.getPackageManager().resolveService(intent, 0) != null) {
				try {
					bound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
				} catch (SecurityException e) {
					Log.e("logatag", "LG IR service refused the binding: " + e.getMessage());
				}
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			control = new IControl(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			control = null;
		}

		/** Unbinds from the service; the blaster is not ready afterwards. */
		public void close() {
			control = null;
			if (bound) {
				mContext.unbindService(this);
				bound = false;
			}
		}
	}
}
