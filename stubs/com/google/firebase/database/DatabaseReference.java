// Stand-in for Firebase Realtime Database (see FirebaseDatabase): a path in the tree whose
// listeners are called on the main thread with what the tree holds there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;

public class DatabaseReference {
    private final String[] path;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] child = Arrays.copyOf(path, path.length + 1);
        child[path.length] = pathString;
        return new DatabaseReference(child);
    }

    /** The value at this path, or null when the tree or the path is missing. */
    private Object read() {
        Object node = FirebaseDatabase.readTree();
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Object value = read();
        if (value != null) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new DataSnapshot(value));
                }
            });
        }
        return listener;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        final Object value = read();
        if (value instanceof Map) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    String previous = null;
                    for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                        listener.onChildAdded(new DataSnapshot(child.getValue()), previous);
                        previous = (String) child.getKey();
                    }
                }
            });
        }
        return listener;
    }
}
