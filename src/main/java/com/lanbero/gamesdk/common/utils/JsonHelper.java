/*
 * Converts a JSONObject into plain Java collections. toMap copies each key into a LinkedHashMap,
 * which keeps the keys in the order json.keys() gives them. Each value goes through toValue, which
 * recurses into nested objects and arrays, so the result holds only maps, lists, other values and
 * null.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so {"a":null} maps key a to null rather than to the
        // org.json sentinel.
        return value == JSONObject.NULL ? null : value;
    }
}
