/*
 * Maps server JSON items to PushFilterEntity objects, all of one filter type fixed at
 * construction; parse delegates to parseEntity.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class PushFilterParser extends JSONParser {

    private final PushFilter.Type filterType;

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseEntity(json);
    }

    public PushFilterParser(PushFilter.Type type) {
        filterType = type;
    }


    public PushFilterEntity parseEntity(JSONObject jsSubject) throws JSONException {
        // Requires a numeric "id" and a string "name"; the third constructor argument is passed as
        // null.
        return new PushFilterEntity(jsSubject.getLong("id"), filterType, null, jsSubject.getString("name"));
    }
}
