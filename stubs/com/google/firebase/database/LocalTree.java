// Part of the replacement for Firebase Realtime Database: the in-memory tree of one database and
// its listeners. Every write replaces the maps along its path (older snapshots stay unchanged),
// then each listener's query is evaluated again and the differences are posted to the main
// thread as value or child events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class LocalTree {

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener v, ChildEventListener c) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
        }
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- reads ----

    synchronized Object get(List<String> path) {
        return at(root, path);
    }

    /** The value at path below node; null where a step finds no map. */
    static Object at(Object node, List<String> path) {
        for (String seg : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    synchronized Object evaluate(Query q) {
        Object node = get(q.path);
        if (!q.hasParams()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (q.hasEqual && !same(q.orderValue(entry), q.equalValue)) continue;
            children.add(entry);
        }
        Collections.sort(children, q.comparator());
        if (q.limitFirst >= 0 && children.size() > q.limitFirst) {
            children = children.subList(0, q.limitFirst);
        }
        if (children.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out;
    }

    // ---- writes ----

    /** Sets each path (relative to base) to its tree value, then raises events once. */
    synchronized void write(List<String> base, Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            List<String> full = new ArrayList<>(base);
            full.addAll(e.getKey());
            root = setAt(root, full, 0, e.getValue());
        }
        raiseEvents();
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = PojoMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- listeners ----

    synchronized void addValueListener(Query q, final ValueEventListener l, boolean once) {
        final Registration reg = new Registration(q, l, null);
        reg.last = evaluate(q);
        final DataSnapshot snap = new DataSnapshot(q.getRef(), reg.last);
        if (!once) registrations.add(reg);
        post(new Runnable() {
            @Override
            public void run() {
                if (reg.active) l.onDataChange(snap);
            }
        });
    }

    synchronized void addChildListener(Query q, ChildEventListener l) {
        Registration reg = new Registration(q, null, l);
        registrations.add(reg);
        reg.last = null;
        raiseChildEvents(reg, evaluate(q));
    }

    synchronized void remove(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration reg = registrations.get(i);
            if (reg.valueListener == listener || reg.childListener == listener) {
                reg.active = false;
                registrations.remove(i);
            }
        }
    }

    private void raiseEvents() {
        for (final Registration reg : new ArrayList<>(registrations)) {
            Object now = evaluate(reg.query);
            if (reg.valueListener != null) {
                if (same(now, reg.last)) continue;
                reg.last = now;
                final DataSnapshot snap = new DataSnapshot(reg.query.getRef(), now);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) reg.valueListener.onDataChange(snap);
                    }
                });
            } else {
                raiseChildEvents(reg, now);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Map<String, Object> children(Object v) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * Brings the listener from reg.last to now: removals first, then, in the new order, each
     * child is added, changed and/or moved after the key that now precedes it.
     */
    private void raiseChildEvents(final Registration reg, Object now) {
        Map<String, Object> before = children(reg.last);
        Map<String, Object> after = children(now);
        reg.last = now;
        final DatabaseReference parent = reg.query.getRef();
        List<String> working = new ArrayList<>();
        for (String key : before.keySet()) {
            if (after.containsKey(key)) {
                working.add(key);
            } else {
                final DataSnapshot snap = new DataSnapshot(parent.child(key), before.get(key));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) reg.childListener.onChildRemoved(snap);
                    }
                });
            }
        }
        int i = 0;
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final String key = e.getKey();
            final String prevKey = prev;
            final DataSnapshot snap = new DataSnapshot(parent.child(key), e.getValue());
            int at = working.indexOf(key);
            if (at < 0) {
                working.add(i, key);
                // Each child's added, changed and moved events are posted together; the real SDK
                // posts all removals, then all additions, then all moves, then all changes,
                // grouped by type.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) reg.childListener.onChildAdded(snap, prevKey);
                    }
                });
            } else {
                if (!same(before.get(key), e.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (reg.active) reg.childListener.onChildChanged(snap, prevKey);
                        }
                    });
                }
                if (at != i) {
                    working.remove(at);
                    working.add(i, key);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (reg.active) reg.childListener.onChildMoved(snap, prevKey);
                        }
                    });
                }
            }
            prev = key;
            i++;
        }
    }

    static Map<List<String>, Object> single(List<String> path, Object value) {
        Map<List<String>, Object> m = new HashMap<>();
        m.put(path, value);
        return m;
    }
}
