package com.lanbero.gamesdk.common.utils;

import java.util.Map;

/**
 * 从 Map 中按类型安全取值
 */
public class SafeMap {
    /**
     * A missing key, null map or null value gives def. With a non-null def, a value of another
     * type gives def, except that numbers are converted to def's number type. With a null def the
     * value is returned unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map map, String key, Object def) {
        if (map == null || !map.containsKey(key)) {
            return (T) def;
        }
        Object value = map.get(key);
        if (value == null) {
            return (T) def;
        }
        // With a null def the value comes back uncast; a wrong type then fails with
        // ClassCastException where the caller uses it.
        if (def == null || def.getClass().isInstance(value)) {
            return (T) value;
        }
        // Numbers convert to def's type by truncation: Double 3.7 with def 0 gives Integer 3.
        // Other number types such as Short fall through to def.
        if (value instanceof Number && def instanceof Number) {
            Number n = (Number) value;
            if (def instanceof Integer) return (T) Integer.valueOf(n.intValue());
            if (def instanceof Long) return (T) Long.valueOf(n.longValue());
            if (def instanceof Double) return (T) Double.valueOf(n.doubleValue());
            if (def instanceof Float) return (T) Float.valueOf(n.floatValue());
        }
        return (T) def;
    }

    public static <T> T transformTo(Map map, String key, T def, Class<T> cls) {
        if (map == null) {
            return def;
        }
        Object value = map.get(key);
        // A missing key gives null, which isInstance rejects, so def comes back without a
        // containsKey check.
        return cls.isInstance(value) ? cls.cast(value) : def;
    }
}
