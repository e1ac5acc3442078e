/*
 * Null-tolerant accessors and converters for org.json values. Each getter asks the object or array
 * for a typed value and returns the caller's default when the key or index is missing or the value
 * cannot be converted, instead of throwing. The list helpers convert between JSON arrays and
 * string collections, and putAll merges one object's keys into another.
 */
package ru.pelraro.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

    public static JSONArray getJSONArrayOrNull(JSONObject object, String name) {
        JSONArray result = null;
        try {
            // Throwable is swallowed, so a missing key, a wrong type and even a null object all
            // give null.
            result = object.getJSONArray(name);
        } catch (Throwable e) {
        }
        return result;
    }

    public static int getIntOrDefault(JSONObject json, String name, int aDefault) {
        int result = aDefault;
        try {
            result = json.getInt(name);
        } catch (Throwable skip) {
        }
        return result;
    }

    public static String getStringOrDefault(JSONObject json, String name, String aDefault) {
        String result = aDefault;
        try {
            // isNull is true for a missing key and for an explicit JSON null, so both return the
            // default rather than a converted value.
            if (json.isNull(name)) {
                return aDefault;
            }
            result = json.getString(name);

        } catch (Throwable skip) {
        }
        return result;
    }

    public static int getIntOrDefault(JSONArray json, int index, int aDefault) {
        int result = aDefault;
        try {
            result = json.getInt(index);
        } catch (Throwable skip) {
        }
        return result;
    }

    public static boolean getBooleanOrDefault(JSONObject json, String name, boolean aDefault) {
        boolean result = aDefault;
        try {
            result = json.getBoolean(name);
        } catch (Throwable skip) {
        }
        return result;
    }

    public static long getLongOrDefault(JSONArray json, int index, long aDefault) {
        long result = aDefault;
        try {
            // Only Exception is caught here, unlike the Throwable catches around it.
            result = json.getLong(index);
        } catch (Exception skip) {
        }
        return result;
    }

    public static long getLongOrDefault(JSONObject json, String name, long aDefault) {
        long result = aDefault;
        try {
            result = json.getLong(name);
        } catch (Throwable skip) {
        }
        return result;
    }

    public static JSONObject getJSONObjectOrDefault(JSONArray json, int index, JSONObject aDefault) {
        JSONObject result = aDefault;
        try {
            result = json.getJSONObject(index);
        } catch (Throwable skip) {
        }
        return result;
    }

    public static String getStringOrDefault(JSONArray json, int i, String aDefault) {
        String result = aDefault;
        try {
            result = json.getString(i);
        } catch (JSONException skip) {
        }
        return result;
    }

    /**
     * The int default is widened to double when it is returned.
     */
    public static double getDoubleOrDefault(JSONObject json, String name, int aDefault) {
        try {
            return json.getDouble(name);
        } catch (Exception skip) {
            return aDefault;
        }
    }

    public static List<String> toStringList(JSONArray jsonArray) {
        List<String> result = new ArrayList<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            // All or nothing: if any element fails to read, the partial list is cleared and an
            // empty list is returned.
            result.clear();
        }
        return result;
    }

    public static JSONArray toJSONArray(Collection<String> collection) {
        JSONArray array = new JSONArray();
        for (String s : collection) {
            array.put(s);
        }
        return array;
    }

    public static String toJsonString(Collection<String> collection) {
        return toJSONArray(collection).toString();
    }

    public static List<String> parseStringList(String json) {
        try {
            // Text that is not a JSON array gives an empty mutable list.
            return toStringList(new JSONArray(json));
        } catch (JSONException ignored) {
        }
        return new ArrayList<String>();
    }

    public static void putAll(final JSONObject object, final JSONObject another) throws JSONException {
        if (object == null || another == null) {
            return;
        }
        // names() is null when the source object has no keys, so an empty source leaves the target
        // unchanged.
        JSONArray names = another.names();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length(); i++) {
            final String key = names.getString(i);
            // Keys already in the target are overwritten by the source values.
            object.put(key, another.get(key));
        }
    }
}
