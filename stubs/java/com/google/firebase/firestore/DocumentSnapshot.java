// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    /** The stored data (never changed once stored), or null when the document does not exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number value = get(field, Number.class);
        return value == null ? null : value.longValue();
    }

    @Nullable
    public String getString(@NonNull String field) {
        return get(field, String.class);
    }

    @Nullable
    public Timestamp getTimestamp(@NonNull String field) {
        return get(field, Timestamp.class);
    }

    private <T> T get(String field, Class<T> type) {
        Object value = data == null ? null : data.get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' of document " + id + " is not a " + type.getName());
        }
        return type.cast(value);
    }
}
