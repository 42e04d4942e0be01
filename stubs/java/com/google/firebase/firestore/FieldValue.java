// Stand-in for the Cloud Firestore client: an in-memory replacement for this project's runs and
// tests (the real server can't be reached).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;

/** A value computed when the write is committed. */
public abstract class FieldValue {

    FieldValue() {
    }

    /** The field's new value, given its current value (null if missing) and the commit time. */
    abstract Object apply(Object current, Timestamp commitTime);

    /** Adds to a number; a missing or non-numeric field becomes the amount. */
    @NonNull
    public static FieldValue increment(long amount) {
        return new FieldValue() {
            @Override
            Object apply(Object current, Timestamp commitTime) {
                if (current instanceof Double || current instanceof Float) {
                    return ((Number) current).doubleValue() + amount;
                } else if (current instanceof Number) {
                    return ((Number) current).longValue() + amount;
                }
                return amount;
            }
        };
    }

    /** The commit time. */
    @NonNull
    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current, Timestamp commitTime) {
                return commitTime;
            }
        };
    }
}
