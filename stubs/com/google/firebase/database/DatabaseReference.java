// Stand-in for the Firebase Realtime Database reference: a path into FirebaseDatabase's
// in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String sub = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? sub : path + "/" + sub);
    }

    /**
     * Returns nothing, while the real setValue returns a Task.
     */
    public void setValue(Object value) {
        database.set(path, value, null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.set(path, value, listener, this);
    }

    public void removeValue() {
        database.set(path, null, null, this);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        database.fire(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.fire(path, listener);
    }
}
