// Stand-in for the Firebase Realtime Database (a server, not served here): one in-memory tree per process.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** A copy of the value at the path, or null where nothing is stored. */
    synchronized Object read(String[] path) {
        return copy(find(root, path));
    }

    /** The value below node at the path, or null where nothing is stored. */
    static Object find(Object node, String[] path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Replaces the value at the path; null removes it. */
    @SuppressWarnings("unchecked")
    synchronized void write(String[] path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
        } else {
            node.put(path[path.length - 1], value);
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** Numbers are stored as Long or Double; a bean becomes a node of its getter properties, as Firebase names them. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> node = new TreeMap<>();
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                    && getter.getDeclaringClass() != Object.class) {
                try {
                    Object property = toTree(getter.invoke(value));
                    if (property != null) {
                        node.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), property);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Can't read " + name, e);
                }
            }
        }
        return node;
    }
}
