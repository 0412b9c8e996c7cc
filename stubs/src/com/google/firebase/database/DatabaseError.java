// Stand-in for Firebase Realtime Database's DatabaseError (not served by any registry): why the stand-in database could not answer.
package com.google.firebase.database;

/**
 * Given to onCancelled when the database file is not set, missing or unreadable.
 */
public class DatabaseError {

	private final String message;

	DatabaseError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
