// Part of the replacement for Firebase Realtime Database: turns Java objects into the stored tree
// and back. The tree holds String, Long, Double, Boolean and sorted maps of non-empty children;
// lists are stored as maps keyed "0", "1", ... Objects are read through public fields and public
// getters and written back through public setters and fields, leaving out @Exclude members.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class PojoMapper {

    private PojoMapper() {
    }

    /** Firebase key order: keys that are 32-bit integers first, by value; then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer asInt(String s) {
        if (s.isEmpty() || s.length() > 11) return null;
        if (s.length() > 1 && (s.charAt(0) == '0' || s.startsWith("-0"))) return null;
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- Java -> tree ----

    static Object toTree(Object o) {
        if (o == null) return null;
        if (o instanceof String || o instanceof Boolean) return o;
        // Characters are stored as one-character strings; the real mapper throws for Character
        // values.
        if (o instanceof Character) return o.toString();
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // Other Number types, such as Short or Byte, are stored as long; the real mapper accepts
        // only int, long, float and double.
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            TreeMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                put(node, (String) e.getKey(), toTree(e.getValue()));
            }
            return node.isEmpty() ? null : node;
        }
        // Arrays are serialized like lists here; the real mapper refuses arrays and asks for
        // Lists.
        if (o instanceof Collection || o.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (o instanceof Collection) items.addAll((Collection<?>) o);
            else for (int i = 0; i < Array.getLength(o); i++) items.add(Array.get(o, i));
            TreeMap<String, Object> node = newNode();
            for (int i = 0; i < items.size(); i++) put(node, String.valueOf(i), toTree(items.get(i)));
            return node.isEmpty() ? null : node;
        }
        TreeMap<String, Object> node = newNode();
        try {
            for (Field f : fields(o.getClass())) {
                put(node, f.getName(), toTree(f.get(o)));
            }
            for (Method m : o.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) put(node, name, toTree(m.invoke(o)));
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not serialize " + o.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
            if (f.isAnnotationPresent(Exclude.class)) continue;
            out.add(f);
        }
        return out;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) return null;
        if (m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) rest = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) rest = n.substring(2);
        else return null;
        return decapitalize(rest);
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- tree -> Java ----

    /** The plain Java form: HashMap, ArrayList (for maps keyed 0..n), String, Long, Double, Boolean. */
    static Object toPlain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        if (isArrayLike(m)) {
            List<Object> list = asList(m);
            for (int i = 0; i < list.size(); i++) list.set(i, toPlain(list.get(i)));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    private static boolean isArrayLike(Map<?, ?> m) {
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = asInt((String) k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max >= 0 && max < 2 * m.size();
    }

    private static List<Object> asList(Object v) {
        if (v instanceof List) return new ArrayList<>((List<?>) v);
        List<Object> list = new ArrayList<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Integer i = asInt((String) e.getKey());
                if (i == null || i < 0) {
                    throw new DatabaseException("Expected a List, but got a Map with key " + e.getKey());
                }
                while (list.size() <= i) list.add(null);
                list.set(i, e.getValue());
            }
            return list;
        }
        throw new DatabaseException("Expected a List, but got " + v.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object v, Class<T> cls) {
        return (T) convert(v, (Type) cls);
    }

    static Object convert(Object v, Type type) {
        if (v == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                Collection<Object> out = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
                for (Object item : asList(v)) out.add(convert(item, args[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(v instanceof Map)) throw mismatch(v, raw);
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    // The key type argument is ignored; the real mapper only accepts maps declared
                    // with String keys.
                    out.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return out;
            }
            return convert(v, raw);
        }
        if (type instanceof WildcardType) return convert(v, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable || type instanceof GenericArrayType) return toPlain(v);
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toPlain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
            throw mismatch(v, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
            throw mismatch(v, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return number(v, c);
        if (c.isEnum()) {
            if (!(v instanceof String)) throw mismatch(v, c);
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(v)) return constant;
            }
            throw new DatabaseException("No enum constant " + v + " in " + c.getName());
        }
        if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            Object plain = toPlain(v);
            if (Collection.class.isAssignableFrom(c) && plain instanceof Map) plain = asList(v);
            if (!c.isInstance(plain)) throw mismatch(v, c);
            return plain;
        }
        return toBean(v, c);
    }

    private static Object number(Object v, Class<?> c) {
        if (!(v instanceof Number)) throw mismatch(v, c);
        Number n = (Number) v;
        if (c == double.class || c == Double.class) return n.doubleValue();
        if (c == float.class || c == Float.class) return n.floatValue();
        if (v instanceof Double && n.doubleValue() != Math.rint(n.doubleValue())) throw mismatch(v, c);
        long l = n.longValue();
        if (c == long.class || c == Long.class || c == Number.class) return l;
        if (c == int.class || c == Integer.class) {
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) throw mismatch(v, c);
            return (int) l;
        }
        // Short and byte are cast without a range check, so out-of-range values wrap; the real
        // mapper does not deserialize to these types.
        if (c == short.class || c == Short.class) return (short) l;
        if (c == byte.class || c == Byte.class) return (byte) l;
        throw mismatch(v, c);
    }

    private static Object toBean(Object v, Class<?> c) {
        if (!(v instanceof Map)) throw mismatch(v, c);
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                setters.put(decapitalize(n.substring(3)), m);
            }
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field f : fields(c)) {
            if (!Modifier.isFinal(f.getModifiers())) fields.put(f.getName(), f);
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setters.get(key);
                Field field = fields.get(key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } else if (!c.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w("PojoMapper", "No setter/field for " + key + " found on class " + c.getName());
                }
            } catch (DatabaseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    private static DatabaseException mismatch(Object v, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                + " to " + c.getName());
    }
}
