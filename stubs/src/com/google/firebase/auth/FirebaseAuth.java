// Stand-in for Firebase Authentication's FirebaseAuth (not served by any registry): anonymous sign-in always succeeds at once, with no server.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in anonymously without any network. State listeners are called on the main looper when
 * added and after each sign-in.
 */
public class FirebaseAuth {

	private static FirebaseAuth instance;

	private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
	private FirebaseUser currentUser;

	private FirebaseAuth() {
	}

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null)
			instance = new FirebaseAuth();
		return instance;
	}

	public Task<AuthResult> signInAnonymously() {
		currentUser = new FirebaseUser();
		for (AuthStateListener listener : new ArrayList<AuthStateListener>(listeners))
			notifyLater(listener);
		return new Task<AuthResult>(new AuthResult());
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public void addAuthStateListener(AuthStateListener listener) {
		listeners.add(listener);
		notifyLater(listener);
	}

	public void removeAuthStateListener(AuthStateListener listener) {
		listeners.remove(listener);
	}

	private void notifyLater(final AuthStateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A listener removed in the meantime is not called.
				if (listeners.contains(listener))
					listener.onAuthStateChanged(FirebaseAuth.this);
			}
		});
	}

	public interface AuthStateListener {
		void onAuthStateChanged(FirebaseAuth firebaseAuth);
	}
}
