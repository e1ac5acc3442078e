/*
 * Parses an ad targeting answer. Every top-level key of the JSON object is checked against the
 * targeting names of AdParamsKeys, and only keys that match are copied with their string values.
 * Subclasses supply the request itself.
 */
package ru.pelraro.data.cmd.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AdParamsKeys;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Reads the ad targeting data a partner mail service keeps for the account (region, premium,
 * gender, age, ttl), from a JSON object keyed by the targeting names; the subclass names the host
 * and the path. The result maps each known targeting name to its value.
 */
public abstract class GetAdParamsCommand extends GetServerRequest<ServerCommandBaseParams, Map<String, String>> {

    protected GetAdParamsCommand() {
        super(null, null);
    }

    @Override
    protected Map<String, String> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getText());
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                for (AdParamsKeys known : AdParamsKeys.values()) {
                    // Keys outside the known targetings are dropped. For example, with a known
                    // targeting "a", the answer {"a": "1", "b": "2"} gives the map {a=1}.
                    if (known.targeting().equals(key)) {
                        params.put(key, json.getString(key));
                    }
                }
            }
            return params;
        } catch (JSONException e) {
            // Text that is not a JSON object, or any failure reading a value, turns into a
            // PostExecuteException instead of a partial map.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
