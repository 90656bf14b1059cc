// Stand-in for the Firebase Realtime Database: one in-memory tree per process, with value
// listeners that fire (on the main thread) when their part of the tree changes, and an
// always-connected ".info/connected".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    synchronized Object get(String path) {
        if (path.equals(".info/connected")) return Boolean.TRUE;
        Object node = root;
        if (path.isEmpty()) return root.isEmpty() ? null : root;
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value, final DatabaseReference.CompletionListener done, final DatabaseReference ref) {
        synchronized (this) {
            String[] parts = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = node.get(parts[i]);
                if (!(child instanceof Map)) {
                    if (value == null) { node = null; break; }
                    child = new HashMap<String, Object>();
                    node.put(parts[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (node != null) {
                if (value == null) node.remove(parts[parts.length - 1]);
                else node.put(parts[parts.length - 1], copy(value));
            }
        }
        // Every listener on the path, an ancestor or a descendant fires on each write, even when
        // the value is unchanged; the real database raises events only on an actual change.
        for (Map.Entry<String, List<ValueEventListener>> e : snapshotListeners().entrySet()) {
            String p = e.getKey();
            if (p.isEmpty() || p.equals(path) || path.startsWith(p + "/") || p.startsWith(path + "/"))
                for (ValueEventListener l : e.getValue()) fire(p, l);
        }
        if (done != null) mainThread.post(() -> done.onComplete(null, ref));
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        // Other objects are stored as they are, while the real database turns a bean into a map of
        // its properties.
        return value;
    }

    private synchronized Map<String, List<ValueEventListener>> snapshotListeners() {
        Map<String, List<ValueEventListener>> m = new HashMap<>();
        for (Map.Entry<String, List<ValueEventListener>> e : listeners.entrySet()) m.put(e.getKey(), new ArrayList<>(e.getValue()));
        return m;
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        List<ValueEventListener> l = listeners.get(path);
        if (l == null) listeners.put(path, l = new ArrayList<>());
        l.add(listener);
    }

    void fire(final String path, final ValueEventListener listener) {
        final Object value = copy(get(path));
        mainThread.post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
