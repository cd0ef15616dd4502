// Stand-in for the realtime database client's reference: a path in the in-memory tree that can be
// read (as a Query) and written; writes apply at once and their Tasks complete on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String push_chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long last_push_time;
    private static long push_counter = new Random().nextInt(1 << 20);

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    /**
     * Keys are not checked here; the real client throws a DatabaseException for keys holding
     * characters such as . # $ [ or ].
     */
    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(this.path);
        p.addAll(split(path));
        return new DatabaseReference(db, p);
    }

    /** A child with a new key: time first, then a counter, so keys sort in creation order. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (FirebaseDatabase.lock) {
            long now = Math.max(System.currentTimeMillis(), last_push_time);
            last_push_time = now;
            // The twelve tail characters come from a counter that rises on every push; the real
            // client uses random characters and increments them only within the same millisecond.
            long n = push_counter++;
            for (int i = 0; i < 8; i++) {
                key.insert(0, push_chars.charAt((int) (now % 64)));
                now /= 64;
            }
            StringBuilder tail = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                tail.insert(0, push_chars.charAt((int) (n % 64)));
                n /= 64;
            }
            key.append(tail);
        }
        return child(key.toString());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        db.apply(Collections.singletonList(path), Collections.singletonList(value));
        return completed();
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(split(e.getKey()));
            paths.add(p);
            list.add(e.getValue());
        }
        db.apply(paths, list);
        return completed();
    }

    public void updateChildren(Map<String, Object> values, final CompletionListener listener) {
        updateChildren(values);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
