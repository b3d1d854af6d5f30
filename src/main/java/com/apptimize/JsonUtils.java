package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods for wrapping JSON or native Java objects for Json output.
 *
 * {@link #unwrapJson(Object)} converts JSON values back into natural Java objects.
 */
public class JsonUtils {
    /**
     * Convert a possible JSON object to a natural object.
     *
     * For example, a JSONArray becomes a List, a JSONObject becomes a map, or the original object is returned as-is.
     *
     * A JsonObject.NULL type is converted to an actual null.
     */
    public static Object unwrapJson(Object input) {
        if (input instanceof JSONArray) {
            return toList((JSONArray) input);
        }
        if (input instanceof JSONObject) {
            return toMap((JSONObject) input);
        }
        if (input instanceof Integer) {
            return ((Integer) input).longValue();
        }

        if (JSONObject.NULL.equals(input)) {
            return null;
        }
        return input;
    }

    public static List<Object> toList(JSONArray json) {
        List<Object> arrayList = new ArrayList<Object>();
        for(int i = 0; i < json.length(); i++) {
            arrayList.add(unwrapJson(json.get(i)));
        }
        return arrayList;
    }

    public static Map<Object, Object> toMap(JSONObject json) {
        Map <Object, Object> hashMap = new HashMap<Object, Object>();
        Iterator<String> keys = json.keys();

        while(keys.hasNext()) {
            String key = keys.next();

            // This might be JSONObject.NULL type.
            Object v = json.get(key);
            if ((key != null) && (v != null)) {
                hashMap.put(key, unwrapJson(v));
            }
        }

        return hashMap;
    }

    public static Map<String, Object> toObjectMap(JSONObject json) {
        return toTypedMap(json, Object.class);
    }

    public static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> objClass) {
        Map<String, T> hashMap = new HashMap<String, T>();

        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object o = json.get(key);
            if (objClass.isInstance(o)) {
                hashMap.put(key, objClass.cast(o));
            }
        }

        return hashMap;
    }

    /**
     * Get a JSONObject from another JSONObject and drill down into it as a Map<String, optional type>.
     * If it doesn't exist, returns an empty Map of the same type.
     */
    public static <T> Map<String, T> getTypedMap(String key, JSONObject json, Class<T> objClass) {
        if (!json.has(key)) {
            return new HashMap<String, T>();
        }
        return toTypedMap(json.getJSONObject(key), objClass);
    }

    /**
     * Converts objects stored in the map to be wrapped for JSON output.
     * Nested maps and collections are converted as well.
     */
    public static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The key must be a string for it to be put into a JSONObject.
            String key = (String) entry.getKey();

            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }

            json.put(key, wrapValue(entry.getValue()));
        }

        return json;
    }

    /**
     * Converts objects stored in the array to be wrapped for JSON output.
     * Nested maps and collections are converted as well.
     */
    public static JSONArray toJsonArray(Collection<Object> collection) {
        JSONArray jsonArray = new JSONArray();

        for(Object object : collection) {
            jsonArray.put(wrapValue(object));
        }

        return jsonArray;
    }

    private static Object wrapValue(Object value) {
        // Value may be a Map or a Collection. Must make sure that these are properly encoded as JSON objects or arrays.
        // Value may also be a JSONObject or flat value already prepared.
        if (value instanceof Collection) {
            @SuppressWarnings("unchecked")
            final Collection<Object> collection = (Collection<Object>) value;
            value = toJsonArray(collection);
        } else if (value instanceof Map) {
            value = toJsonObject((Map<?, ?>) value);
        }
        return value;
    }

    /**
     * Compares two JSON objects and determines if they are equivalent.
     */
    public static boolean jsonEquals(Object a, Object b) {
        a = unwrapJson(a);
        b = unwrapJson(b);
        return ObjectUtils.areEqual(a, b);
    }

    private static final String nullKeyMessage = "".intern();

}
