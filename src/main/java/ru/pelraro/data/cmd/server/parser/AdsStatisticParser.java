/*
 * Builds one AdsStatistic from a JSON object whose "url" and "type" strings are both required,
 * throwing JSONException if either is missing. AdsProviderParser calls parseStatistic directly.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AdsStatistic;

public class AdsStatisticParser extends JSONParser {
    @Override
    public Object parse(JSONObject statJSON) throws JSONException {
        return parseStatistic(statJSON);
    }

    public AdsStatistic parseStatistic(JSONObject statJSON) throws JSONException {
        AdsStatistic stat = new AdsStatistic();
        String url = statJSON.getString("url");
        // Type text is converted by AdsStatistic.ActionType.from; AdsProviderParser discards
        // results that come back UNKNOWN.
        stat.setActionType(AdsStatistic.ActionType.from(statJSON.getString("type")));
        stat.setUrl(url);
        return stat;
    }
}
