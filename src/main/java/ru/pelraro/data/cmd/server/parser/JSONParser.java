/*
 * Subclasses implement parse for a single object and may narrow accepts; parseArray then calls
 * accepts and parse on each element in turn.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON objects of the server answers into items of type T; an array is parsed object by
 * object, keeping the order and leaving out the objects the parser does not accept and those it
 * parses to null.
 */
public abstract class JSONParser<T> {

    /**
     * Returns Object, and parseArray casts each non-null result to T without a check.
     */
    public abstract Object parse(JSONObject json) throws JSONException;

    @SuppressWarnings("unchecked")
    public List<T> parseArray(JSONArray jsonArray) throws JSONException {
        // Sized for every element, although skipped elements leave the list shorter.
        List<T> items = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element must be an object; any other element throws a JSONException and the
            // whole array fails.
            JSONObject json = jsonArray.getJSONObject(i);
            if (!accepts(json)) {
                continue;
            }
            Object item = parse(json);
            if (item != null) {
                items.add((T) item);
            }
        }
        return items;
    }

    /**
     * Whether the object is one this parser reads; every object by default.
     */
    protected boolean accepts(JSONObject json) {
        return true;
    }
}
