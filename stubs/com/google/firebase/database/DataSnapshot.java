// Stand-in for the Firebase Realtime Database snapshot: a copy of the value under a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        // Any value reads as a String here, while the real snapshot refuses to convert a number to
        // String.
        if (type == String.class && !(value instanceof String)) return (T) String.valueOf(value);
        return type.cast(value);
    }
}
