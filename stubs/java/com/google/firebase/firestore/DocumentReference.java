// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    /** Full path, e.g. "Users/u1" or "Comment/q1/comment/c1". */
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.childPath(path, collectionPath, false));
    }

    /** Succeeds for a missing document too: its snapshot's exists() is false. */
    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(FirebaseFirestore.read(this));
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    @NonNull
    public Task<Void> update(@NonNull String field, Object value) {
        return firestore.batch().update(this, field, value).commit();
    }
}
