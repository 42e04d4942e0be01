// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth); the access token is ignored.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
