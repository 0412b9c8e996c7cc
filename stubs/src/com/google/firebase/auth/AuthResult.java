// Stand-in for Firebase Authentication's AuthResult (not served by any registry): the result of a sign-in, read by no one.
package com.google.firebase.auth;

/**
 * What a successful sign-in yields; the app only asks whether the task succeeded.
 */
public class AuthResult {
}
