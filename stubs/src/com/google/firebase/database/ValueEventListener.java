// Stand-in for Firebase Realtime Database's ValueEventListener (not served by any registry).
package com.google.firebase.database;

/**
 * Told the value at a path, or why it could not be read.
 */
public interface ValueEventListener {

	void onDataChange(DataSnapshot snapshot);

	void onCancelled(DatabaseError error);
}
