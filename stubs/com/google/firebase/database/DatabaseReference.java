// Replacement for com.google.firebase.database.DatabaseReference: a location in the in-memory
// tree, with writes (setValue, multi-path updateChildren, push keys) and transactions.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    DatabaseReference(LocalTree tree, List<String> path) {
        super(tree, path);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String seg : path.split("/")) if (!seg.isEmpty()) out.add(seg);
        return out;
    }

    /**
     * No path check here; real child() throws DatabaseException on ., #, $, [ or ].
     */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(pathString));
        return new DatabaseReference(tree, p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    public Task<Void> setValue(Object value) {
        tree.write(path, LocalTree.single(new ArrayList<String>(), PojoMapper.toTree(value)));
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            // Overlapping paths are applied in turn without error; real updateChildren throws when
            // one path contains another.
            values.put(split(e.getKey()), PojoMapper.toTree(e.getValue()));
        }
        tree.write(path, values);
        return done();
    }

    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object result;
        synchronized (tree) {
            // doTransaction runs once, synchronously under the tree lock; the real SDK may call it
            // repeatedly on a background thread.
            MutableData data = new MutableData(getKey(), tree.get(path));
            try {
                Transaction.Result r = handler.doTransaction(data);
                if (r != null && r.isSuccess()) {
                    tree.write(path, LocalTree.single(new ArrayList<String>(), r.data().value));
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION,
                        "User code called from the Firebase Database runloop threw an exception:\n" + e);
            }
            result = tree.get(path);
        }
        final DatabaseError err = error;
        final boolean ok = committed;
        final DataSnapshot snap = new DataSnapshot(this, result);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(err, ok, snap);
            }
        });
    }

    /**
     * Always an already completed Task; real write Tasks complete only when the server confirms
     * the write.
     */
    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(FirebaseDatabase.URL);
        for (String seg : path) sb.append('/').append(seg);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** Push keys: 8 characters of the time in ms, then 12 random ones, from a 64-character
     * alphabet in ASCII order; within one ms the random part is counted up. */
    static final class PushIds {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final Random random = new SecureRandom();
        private static long lastTime;
        private static final int[] lastRandom = new int[12];

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean sameTime = now <= lastTime;
            if (sameTime) now = lastTime;
            lastTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            }
            StringBuilder sb = new StringBuilder(new String(time));
            for (int r : lastRandom) sb.append(CHARS.charAt(r));
            return sb.toString();
        }
    }
}
