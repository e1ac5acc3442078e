/*
 * Converts helper records between an in-memory map (profile login to a SparseArray of Helper keyed
 * by helper type) and a two-level JSON object, and builds that SparseArray from server DTO lists.
 * toJson walks the map, then each array, then writes each helper's four fields. fromJson reverses
 * this with the same key layout and field names.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperSerializer {

    public static String toJson(Map<String, SparseArray<Helper>> helpers) throws JSONException {
        return toJsonObject(helpers).toString();
    }

    private static JSONObject toJsonObject(Map<String, SparseArray<Helper>> helpers) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, SparseArray<Helper>> entry : helpers.entrySet()) {
            result.put(entry.getKey(), arrayToJson(entry.getValue()));
        }
        return result;
    }

    private static JSONObject arrayToJson(SparseArray<Helper> helpers) throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0; i < helpers.size(); i++) {
            // JSON member names must be strings, so SparseArray key 3 is written as "3";
            // parseSparseArray turns it back into an int with Integer.parseInt.
            result.put(Integer.toString(helpers.keyAt(i)), helperToJson(helpers.valueAt(i)));
        }
        return result;
    }

    private static JSONObject helperToJson(Helper helper) throws JSONException {
        JSONObject result = new JSONObject();
        // These four field names must match the ones read in parseHelper, or a file written by one
        // side cannot be read by the other.
        result.put("state", helper.getState());
        result.put("time", helper.getTime());
        result.put("show_count", helper.getShowCount());
        result.put("close_count", helper.getCloseCount());
        return result;
    }

    public static Map<String, SparseArray<Helper>> fromJson(String data) throws JSONException {
        return parseHelpers(new JSONObject(data));
    }

    private static Map<String, SparseArray<Helper>> parseHelpers(JSONObject json) throws JSONException {
        Map<String, SparseArray<Helper>> result = new HashMap<>();
        Iterator<String> profiles = json.keys();
        while (profiles.hasNext()) {
            String login = profiles.next();
            // getJSONObject throws JSONException when the value under a login is not an object,
            // and that propagates out of fromJson.
            result.put(login, parseSparseArray(json.getJSONObject(login)));
        }
        return result;
    }

    private static SparseArray<Helper> parseSparseArray(JSONObject json) throws JSONException {
        SparseArray<Helper> result = new SparseArray<>();
        Iterator<String> helperTypes = json.keys();
        while (helperTypes.hasNext()) {
            String index = helperTypes.next();
            // Keys are expected to be decimal integers as written by arrayToJson; Integer.parseInt
            // throws NumberFormatException, not JSONException, for any other key.
            result.put(Integer.parseInt(index), parseHelper(json.getJSONObject(index)));
        }
        return result;
    }

    private static Helper parseHelper(JSONObject json) throws JSONException {
        // The argument order is state, time, show count, close count, the same order HelpersHolder
        // uses for its zeroed default.
        return new Helper(
                json.getBoolean("state"),
                json.getLong("time"),
                json.getInt("show_count"),
                json.getInt("close_count")
        );
    }

    public static SparseArray<Helper> toSparseArray(List<DTOHelper> helpers) {
        SparseArray<Helper> result = new SparseArray<>();
        for (DTOHelper helper : helpers) {
            // If two DTOs share a type, put replaces the earlier one, so the last one in the list
            // wins.
            result.put(helper.getType(), toHelper(helper));
        }
        return result;
    }

    public static Helper toHelper(DTOHelper dto) {
        return new Helper(dto.getState(), dto.getTime(), dto.getShowCount(), dto.getCloseCount());
    }

}
