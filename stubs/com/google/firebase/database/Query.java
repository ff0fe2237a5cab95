// Replacement for com.google.firebase.database.Query: a view of the children of a location,
// ordered by key or by a child's value, optionally filtered with equalTo and cut with
// limitToFirst; listeners see only that view.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final LocalTree tree;
    final List<String> path;
    String orderChild;
    boolean hasEqual;
    Object equalValue;
    int limitFirst = -1;

    Query(LocalTree tree, List<String> path) {
        this.tree = tree;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(tree, path);
        q.orderChild = orderChild;
        q.hasEqual = hasEqual;
        q.equalValue = equalValue;
        q.limitFirst = limitFirst;
        return q;
    }

    public Query orderByChild(String childPath) {
        if (orderChild != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.orderChild = childPath;
        return q;
    }

    public Query equalTo(String value) {
        if (hasEqual) throw new IllegalArgumentException("Query: EqualTo was already set.");
        Query q = copy();
        q.hasEqual = true;
        q.equalValue = value;
        return q;
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limitFirst >= 0) throw new IllegalArgumentException("Can't call limitToFirst twice");
        Query q = copy();
        q.limitFirst = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.remove(listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(tree, path);
    }

    boolean hasParams() {
        return orderChild != null || hasEqual || limitFirst >= 0;
    }

    /** The value a child is ordered and filtered by: its key, or the value at orderChild. */
    Object orderValue(Map.Entry<String, Object> child) {
        // Without orderByChild, children are sorted and matched by key alone; the real Query sorts
        // by priority first in that case, which agrees only when no priorities are set.
        if (orderChild == null) return child.getKey();
        return LocalTree.at(child.getValue(), DatabaseReference.split(orderChild));
    }

    Comparator<Map.Entry<String, Object>> comparator() {
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (orderChild != null) {
                    int c = compareValues(orderValue(a), orderValue(b));
                    if (c != 0) return c;
                }
                return PojoMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        };
    }

    /** null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
