// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a plain Service; nothing delivers messages but a caller of onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override onMessageReceived; a test calls it with a RemoteMessage it built.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
