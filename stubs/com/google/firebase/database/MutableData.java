// Replacement for com.google.firebase.database.MutableData: the value a transaction reads and
// replaces.
package com.google.firebase.database;

public class MutableData {

    private final String key;
    Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return PojoMapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return PojoMapper.convert(value, valueType);
    }

    public void setValue(Object newValue) {
        value = PojoMapper.toTree(newValue);
    }
}
