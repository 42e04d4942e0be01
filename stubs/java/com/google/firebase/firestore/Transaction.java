// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads see the committed state; writes are buffered and applied by runTransaction after apply returns. */
public class Transaction {

    public interface Function<TResult> {
        @Nullable
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    /** As with the real client, all reads must come before the first write. */
    @NonNull
    public DocumentSnapshot get(@NonNull DocumentReference ref) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new FirebaseFirestoreException("Firestore transactions require all reads to be executed before all writes.",
                    FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return FirebaseFirestore.read(ref);
    }

    @NonNull
    public Transaction set(@NonNull DocumentReference ref, @NonNull Map<String, Object> data) {
        writes.add(new FirebaseFirestore.Write(ref.path, false, data, null, null));
        return this;
    }

    @NonNull
    public Transaction update(@NonNull DocumentReference ref, @NonNull String field, Object value) {
        writes.add(new FirebaseFirestore.Write(ref.path, false, null, field, value));
        return this;
    }

    @NonNull
    public Transaction delete(@NonNull DocumentReference ref) {
        writes.add(new FirebaseFirestore.Write(ref.path, true, null, null, null));
        return this;
    }
}
