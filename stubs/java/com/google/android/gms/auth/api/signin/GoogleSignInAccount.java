// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, Uri photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null when the account has no photo. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Set whatever the options, unlike the real class, which needs requestIdToken.
     */
    public String getIdToken() {
        return idToken;
    }
}
