// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served by any registry): topics are kept in memory only.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the topics subscribed and left; nothing reaches a server.
 */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final Set<String> topics = new LinkedHashSet<String>();

	private FirebaseMessaging() {
	}

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null)
			instance = new FirebaseMessaging();
		return instance;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}

	public synchronized void unsubscribeFromTopic(String topic) {
		topics.remove(topic);
	}

	/**
	 * The topics subscribed now, in the order first subscribed (a copy, for tests).
	 */
	public synchronized Set<String> getSubscribedTopics() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
	}
}
