// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    /** The subset of the real codes that this replacement uses. */
    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        ABORTED
    }

    private final Code code;

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code) {
        super(detailMessage);
        this.code = code;
    }

    @NonNull
    public Code getCode() {
        return code;
    }
}
