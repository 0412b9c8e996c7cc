package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Asks the enabled location providers (GPS, network) for one fix. The first fix wins; if none
 * arrives within TIMEOUT the newest last known location is passed instead (null when there is
 * none). The result is delivered exactly once, on the main thread, and nothing here blocks.
 */
public class MyLocation {

	private static final long TIMEOUT = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private Handler handler;
	private boolean delivered = false;

	public MyLocation() {
	}

	public void getLocation(Context context, LocationResult result) {
		// A new request replaces one still running.
		stop();
		locationResult = result;
		delivered = false;
		handler = new Handler(Looper.getMainLooper());
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		boolean requested = false;
		if (lm != null) {
			requested |= request(LocationManager.GPS_PROVIDER);
			requested |= request(LocationManager.NETWORK_PROVIDER);
		}

		if (!requested) {
			// No provider to ask: the last known location is all there is.
			handler.post(fallback);
		} else {
			handler.postDelayed(fallback, TIMEOUT);
		}
	}

	/**
	 * Registers the listener with one provider if it is enabled. Returns false when the provider is
	 * off or the permission it needs was not granted.
	 */
	private boolean request(String provider) {
		try {
			if (lm.isProviderEnabled(provider)) {
				lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				return true;
			}
		} catch (SecurityException e) {
			Log.e("logatag", "MyLocation no permission for provider " + provider);
		} catch (IllegalArgumentException e) {
			Log.e("logatag", "MyLocation unknown provider " + provider);
		}
		return false;
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** Runs after the timeout: the newest of the providers' last known locations. */
	private final Runnable fallback = new Runnable() {
		@Override
		public void run() {
			Location gps = lastKnown(LocationManager.GPS_PROVIDER);
			Location net = lastKnown(LocationManager.NETWORK_PROVIDER);
			Location best = gps;
			if (best == null || (net != null && net.getTime() > best.getTime())) {
				best = net;
			}
			deliver(best);
		}
	};

	private Location lastKnown(String provider) {
		if (lm == null) return null;
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void deliver(Location location) {
		if (delivered) return;
		delivered = true;
		stop();
		if (locationResult != null) {
			locationResult.gotLocation(location);
		}
	}

	/** Removes the listener and the pending timeout. */
	private void stop() {
		if (handler != null) {
			handler.removeCallbacks(fallback);
		}
		if (lm != null) {
			try {
				lm.removeUpdates(listener);
			} catch (SecurityException e) {
				Log.e("logatag", "MyLocation removeUpdates: " + e.getMessage());
			}
		}
	}

	/**
	 * Receives the single result of getLocation; the location is null when no fix was found.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
