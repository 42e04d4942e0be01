// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Writes buffered until commit(), then applied in order, all or nothing. */
public class WriteBatch {

    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    /** Replaces the whole document. */
    @NonNull
    public WriteBatch set(@NonNull DocumentReference ref, @NonNull Map<String, Object> data) {
        return add(new FirebaseFirestore.Write(ref.path, false, data, null, null));
    }

    /** Fails the commit with NOT_FOUND when the document does not exist. */
    @NonNull
    public WriteBatch update(@NonNull DocumentReference ref, @NonNull String field, Object value) {
        return add(new FirebaseFirestore.Write(ref.path, false, null, field, value));
    }

    /** Deleting a missing document succeeds. */
    @NonNull
    public WriteBatch delete(@NonNull DocumentReference ref) {
        return add(new FirebaseFirestore.Write(ref.path, true, null, null, null));
    }

    @NonNull
    public Task<Void> commit() {
        try {
            FirebaseFirestore.apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    private WriteBatch add(FirebaseFirestore.Write write) {
        writes.add(write);
        return this;
    }
}
