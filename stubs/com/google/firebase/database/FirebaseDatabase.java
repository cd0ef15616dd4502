// Stand-in for the realtime database client: one in-memory JSON tree for the whole process, with
// the listener registry that tells listeners of writes on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final Object lock = new Object();
    private static FirebaseDatabase instance;

    /** The tree: nested TreeMaps; leaves String, Boolean, Long (or Double). */
    private final TreeMap<String, Object> tree = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new FirebaseDatabase();
            return instance;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- tree access (callers hold lock) ----

    Object read(List<String> path) {
        Object node = tree;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes value (already converted; null removes) at path, dropping parents left empty. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        // A non-map value written at the root is dropped here, leaving the tree empty, while the
        // real client stores it.
        if (path.isEmpty()) {
            tree.clear();
            if (value instanceof Map) tree.putAll((Map<String, Object>) value);
            return;
        }
        if (value == null) {
            List<Map<String, Object>> parents = new ArrayList<>();
            Object node = tree;
            for (int i = 0; i < path.size() - 1; i++) {
                parents.add((Map<String, Object>) node);
                node = ((Map<String, Object>) node).get(path.get(i));
                if (!(node instanceof Map)) return;
            }
            Map<String, Object> parent = (Map<String, Object>) node;
            parent.remove(path.get(path.size() - 1));
            for (int i = path.size() - 2; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
            return;
        }
        Map<String, Object> node = tree;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(path.get(path.size() - 1), value);
    }

    /** Turns a value given to setValue/updateChildren into a tree node; null for nothing. */
    static Object convert(Object value) {
        if (value == null) return null;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Any other object, such as a model class or a List, is stored as the object itself; the
        // real client turns a bean into a map of its properties and a List into indexed children.
        return value;
    }

    /** A deep copy of a node, so snapshots don't change with later writes. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    // ---- writes and listeners ----

    /** Applies a set of writes at once, then tells each value listener whose data changed. */
    void apply(List<List<String>> paths, List<Object> values) {
        synchronized (lock) {
            for (int i = 0; i < paths.size(); i++) {
                write(paths.get(i), convert(values.get(i)));
            }
            // Removing the root also unregisters every listener here; in the real client listeners
            // remain and are told the data is now null.
            if (paths.size() == 1 && paths.get(0).isEmpty() && values.get(0) == null) {
                // the root removed: a reset of the whole database, listeners included
                for (Registration r : registrations) r.active = false;
                registrations.clear();
                return;
            }
            for (final Registration r : registrations) {
                Object now = r.query.result();
                boolean same = now == null ? r.last == null : now.equals(r.last);
                if (!same) {
                    r.last = now;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            r.deliver();
                        }
                    });
                }
            }
        }
    }

    void addValueListener(Query query, ValueEventListener listener) {
        synchronized (lock) {
            final Registration r = new Registration(query, listener);
            r.last = query.result();
            registrations.add(r);
            post(new Runnable() {
                @Override
                public void run() {
                    r.deliver();
                }
            });
        }
    }

    void addSingleListener(Query query, ValueEventListener listener) {
        final Registration r = new Registration(query, listener);
        post(new Runnable() {
            @Override
            public void run() {
                r.deliver();
                r.active = false;
            }
        });
    }

    void removeListener(Query query, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == listener && r.query.path.equals(query.path)
                        && (query.order_by == null || query.sameSpec(r.query))) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver() {
            if (!active) return;
            listener.onDataChange(query.snapshot());
        }
    }
}
