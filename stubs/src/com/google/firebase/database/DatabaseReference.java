// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any registry): reads its path from the local JSON file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A path in the database. A value listener is answered once, on the main looper, with the value
 * at the path as the file holds it when the listener is added (an absent path gives a snapshot
 * whose value is null). Without a readable file the listener gets onCancelled. A listener removed
 * before its answer is not called.
 */
public class DatabaseReference {

	private final String path;
	/** The listeners added and not removed, on any path. */
	private static final Set<ValueEventListener> active = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<ValueEventListener, Boolean>()));

	DatabaseReference(String path) {
		this.path = path;
	}

	public ValueEventListener addValueEventListener(final ValueEventListener listener) {
		final String fileName = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
		Object node = null;
		String problem = null;
		if (fileName == null) {
			problem = "property " + FirebaseDatabase.FILE_PROPERTY + " is not set";
		} else {
			try {
				String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
				node = find(new JSONObject(text));
			} catch (Exception e) {
				problem = "cannot read " + fileName + ": " + e;
			}
		}
		final DataSnapshot snapshot = new DataSnapshot(node);
		final DatabaseError error = problem == null ? null : new DatabaseError(problem);
		if (error != null)
			Log.e("logatag", "Firebase database stand-in: " + problem);
		active.add(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!active.contains(listener))
					return;
				if (error != null)
					listener.onCancelled(error);
				else
					listener.onDataChange(snapshot);
			}
		});
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		active.remove(listener);
	}

	/**
	 * The node at this path (segments separated by '/'), or null when there is none.
	 */
	private Object find(JSONObject root) {
		Object node = root;
		for (String segment : path.split("/")) {
			if (segment.length() == 0)
				continue;
			if (node instanceof JSONObject)
				node = ((JSONObject) node).opt(segment);
			else if (node instanceof JSONArray && segment.matches("\\d+"))
				node = ((JSONArray) node).opt(Integer.parseInt(segment));
			else
				node = null;
		}
		return node;
	}
}
