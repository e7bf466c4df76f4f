// Stand-in for Cloud Firestore's com.google.firebase.firestore.Query: orderBy and limit over one collection of
// the in-process store. As in Firestore, orderBy leaves out documents that lack the field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit);
    }

    /**
     * Any limit is taken, 0 giving no documents; Firestore throws unless it is positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
                String id = entry.getKey().startsWith(path + "/") ? entry.getKey().substring(path.length() + 1) : "/";
                if (id.indexOf('/') < 0 && (orderField == null || entry.getValue().get(orderField) != null)) {
                    documents.add(new DocumentSnapshot(id, new HashMap<>(entry.getValue())));
                }
            }
        }
        if (orderField != null) {
            documents.sort((a, b) -> (direction == Direction.DESCENDING ? -1 : 1) * compare(a.data.get(orderField), b.data.get(orderField)));
        }
        if (limit >= 0 && documents.size() > limit) documents = documents.subList(0, (int) limit);
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        // Mixed types sort by Java class name here; Firestore uses a fixed type order: null,
        // booleans, numbers, timestamps, strings and so on.
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
