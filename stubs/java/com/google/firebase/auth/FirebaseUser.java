// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth).
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null when the Google account has no photo. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Deletes the account: it is signed out, so FirebaseAuth.getCurrentUser() returns null. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut(this);
        return Tasks.forResult(null);
    }
}
