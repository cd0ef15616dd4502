// Stand-in for the realtime database client's snapshot: a copy of one node of the in-memory tree,
// read as plain values or filled into a model class by field name.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        List<String> keys = DatabaseReference.split(path);
        for (String k : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    public Object getValue() {
        return plain(value);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (!(value instanceof Map) || Map.class.isAssignableFrom(type) || type == Object.class) {
            return (T) convert(plain(value), type);
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                set(item, (String) e.getKey(), plain(e.getValue()));
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't convert to " + type.getName(), e);
        }
    }

    private static void set(Object item, String name, Object v) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : item.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                Object converted = convert(v, m.getParameterTypes()[0]);
                if (converted != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(item, converted);
                return;
            }
        }
        Field f;
        try {
            f = item.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            // Keys with no matching setter or public field are skipped silently here, while the
            // real client logs a warning for them.
            return;
        }
        if (Modifier.isStatic(f.getModifiers())) return;
        Object converted = convert(v, f.getType());
        if (converted == null && f.getType().isPrimitive()) return;
        f.set(item, converted);
    }

    /** Converts a plain value to the type a field, setter or getValue asks for. */
    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        // A number or boolean becomes its text and a map gives null, whereas the real client
        // throws a DatabaseException when a non-string value meets a String field.
        if (type == String.class) return v instanceof Map ? null : String.valueOf(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (v instanceof Boolean && (type == boolean.class || type == Boolean.class)) return v;
        if (type.isInstance(v)) return v;
        return null;
    }
}
