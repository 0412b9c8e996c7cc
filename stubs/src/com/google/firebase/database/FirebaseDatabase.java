// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served by any registry): answers from a local JSON file, no server.
package com.google.firebase.database;

/**
 * The database is the JSON tree in the file named by the system property
 * {@code firebase.database.file}, read each time a listener is added.
 */
public class FirebaseDatabase {

	/** System property naming the JSON file that holds the whole database tree. */
	public static final String FILE_PROPERTY = "firebase.database.file";

	private static FirebaseDatabase instance;

	private FirebaseDatabase() {
	}

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null)
			instance = new FirebaseDatabase();
		return instance;
	}

	/**
	 * A reference to a slash-separated path such as "url/forum" or "news/EN".
	 */
	public DatabaseReference getReference(String path) {
		return new DatabaseReference(path);
	}
}
