// Stand-in for the realtime database client's query: a node of the in-memory tree, optionally
// ordered by one child's value and filtered with equalTo/startAt/endAt on strings.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    final String order_by;
    final String equal_to, start_at, end_at;

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, null, null, null, null);
    }

    Query(FirebaseDatabase db, List<String> path, String order_by, String equal_to, String start_at, String end_at) {
        this.db = db;
        this.path = path;
        this.order_by = order_by;
        this.equal_to = equal_to;
        this.start_at = start_at;
        this.end_at = end_at;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addSingleListener(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValueListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public Query orderByChild(String key) {
        // Calling orderByChild on a query that already has an order replaces it in this stub,
        // whereas the client throws IllegalArgumentException.
        return new Query(db, path, key, equal_to, start_at, end_at);
    }

    public Query equalTo(String value) {
        // No check against an earlier startAt or endAt is made here; the client throws
        // IllegalArgumentException when equalTo is combined with either.
        return new Query(db, path, order_by, value, start_at, end_at);
    }

    public Query startAt(String value) {
        return new Query(db, path, order_by, equal_to, value, end_at);
    }

    public Query endAt(String value) {
        return new Query(db, path, order_by, equal_to, start_at, value);
    }

    boolean sameSpec(Query other) {
        return eq(order_by, other.order_by) && eq(equal_to, other.equal_to)
                && eq(start_at, other.start_at) && eq(end_at, other.end_at);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What this query sees now: a copy of the node, with only the matching children in order. */
    Object result() {
        synchronized (FirebaseDatabase.lock) {
            Object node = db.read(path);
            // Without orderByChild, this stub ignores any equalTo, startAt or endAt filter,
            // whereas the client applies them to priority.
            if (order_by == null || !(node instanceof Map)) return FirebaseDatabase.copy(node);
            final List<String> child_path = DatabaseReference.split(order_by);
            final Map<?, ?> children = (Map<?, ?>) node;
            boolean filtered = equal_to != null || start_at != null || end_at != null;
            List<String> keys = new ArrayList<>();
            for (Map.Entry<?, ?> e : children.entrySet()) {
                Object value = valueAt(e.getValue(), child_path);
                if (filtered) {
                    // This stub drops every non-string value under any filter, but the client
                    // sorts null, booleans and numbers before strings, so endAt alone keeps those
                    // children there.
                    if (!(value instanceof String)) continue;
                    String s = (String) value;
                    if (equal_to != null && !s.equals(equal_to)) continue;
                    if (start_at != null && s.compareTo(start_at) < 0) continue;
                    if (end_at != null && s.compareTo(end_at) > 0) continue;
                }
                keys.add((String) e.getKey());
            }
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = compareValues(valueAt(children.get(a), child_path), valueAt(children.get(b), child_path));
                    return c != 0 ? c : a.compareTo(b);
                }
            });
            if (keys.isEmpty()) return null;
            LinkedHashMap<String, Object> out = new LinkedHashMap<>();
            for (String k : keys) out.put(k, FirebaseDatabase.copy(children.get(k)));
            return out;
        }
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(key(), result());
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String k : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(k);
        }
        return node;
    }

    /** Missing, then false, true, numbers, strings, nodes. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
