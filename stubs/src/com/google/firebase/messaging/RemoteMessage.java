// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry): a message built in memory.
package com.google.firebase.messaging;

/**
 * A received message; its notification part (title and body) is all the app reads.
 */
public class RemoteMessage {

	private final Notification notification;

	/**
	 * A message with a notification part. Title or body may be null.
	 */
	public RemoteMessage(String title, String body) {
		notification = new Notification(title, body);
	}

	/**
	 * A message without a notification part (a data-only message).
	 */
	public RemoteMessage() {
		notification = null;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String title;
		private final String body;

		private Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
