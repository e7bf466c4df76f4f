// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference: one document of the
// in-process store, its sub-collections, and reads and writes of its fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            Map<String, Object> data = firestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), data == null ? null : new HashMap<>(data)));
        }
    }

    public Task<Void> set(Map<String, Object> data) {
        return set(data, null);
    }

    /** With SetOptions.merge() the fields left out keep their stored values. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (firestore.documents) {
            Map<String, Object> stored = firestore.documents.get(path);
            Map<String, Object> fields = options != null && stored != null ? new HashMap<>(stored) : new HashMap<>();
            // Top-level fields only: a nested map replaces the stored one whole, while Firestore's
            // merge also merges nested fields.
            fields.putAll(data);
            firestore.documents.put(path, fields);
        }
        return Tasks.forResult(null);
    }
}
