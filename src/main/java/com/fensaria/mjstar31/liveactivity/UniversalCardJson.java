/*
 * JSON for the universal cards as plain Java values: objects become LinkedHashMap (key order as
 * received), arrays ArrayList, integers Long, other numbers Double, JSON null null. parse throws a
 * RuntimeException on bad input; parseObject returns null instead. The opt readers take a null map
 * and answer their default for a missing key or a value of the wrong kind. stringify writes maps and
 * lists back in their iteration order, so equal values always give the same text.
 */
package com.fensaria.mjstar31.liveactivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UniversalCardJson {

    private UniversalCardJson() {
    }

    /** Any JSON value; IllegalArgumentException for null, malformed or trailing text. */
    static Object parse(String json) {
        if (json == null) {
            throw new IllegalArgumentException("null json");
        }
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            if (tokener.nextClean() != '\0') {
                throw new IllegalArgumentException("trailing text");
            }
            return toJava(value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The object in json, or null when json is not a JSON object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String json) {
        try {
            Object value = parse(json);
            return value instanceof Map ? (Map<String, Object>) value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                out.put(key, toJava(object.get(key)));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                out.add(toJava(array.get(i)));
            }
            return out;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Integer) {
            return Long.valueOf((Integer) value);
        }
        return value;
    }

    /** A string as is; a number or boolean as its JSON text; def otherwise. */
    static String optString(Map<String, Object> o, String key, String def) {
        Object value = o == null ? null : o.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return stringify(value);
        }
        return def;
    }

    /** A number (a fraction is cut off); def for anything else. */
    static long optLong(Map<String, Object> o, String key, long def) {
        Object value = o == null ? null : o.get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> optObject(Map<String, Object> o, String key) {
        Object value = o == null ? null : o.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> optArray(Map<String, Object> o, String key) {
        Object value = o == null ? null : o.get(key);
        return value instanceof List ? (List<Object>) value : null;
    }

    /** True when the key holds a value other than JSON null. */
    static boolean has(Map<String, Object> o, String key) {
        return o != null && o.get(key) != null;
    }

    /** JSON text of a map, list, string, number, boolean or null. */
    static String stringify(Object value) {
        Object wrapped = JSONObject.wrap(value);
        if (wrapped instanceof String) {
            return JSONObject.quote((String) wrapped);
        }
        if (wrapped instanceof Number) {
            try {
                return JSONObject.numberToString((Number) wrapped);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return String.valueOf(wrapped);
    }
}
