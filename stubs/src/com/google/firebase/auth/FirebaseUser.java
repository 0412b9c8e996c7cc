// Stand-in for Firebase Authentication's FirebaseUser (not served by any registry): the anonymous user of the stand-in sign-in.
package com.google.firebase.auth;

/**
 * The signed-in user; the app only asks for it and reads nothing from it.
 */
public class FirebaseUser {
}
