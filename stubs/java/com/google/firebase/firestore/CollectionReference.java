// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.security.SecureRandom;

public class CollectionReference {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A reference to a new document with a random 20-character id (nothing is written). */
    @NonNull
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.childPath(path, documentPath, true));
    }
}
