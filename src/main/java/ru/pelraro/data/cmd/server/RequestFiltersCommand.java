/*
 * Downloads the user's filters with an MPOP-authorized GET and turns the JSON list into Filter
 * entities. onPostExecuteRequest walks the "filters" array, and parseFilter builds each entry,
 * stamping it with the login from the params and its position in the array. Any JSON error aborts
 * the whole result, not just one filter.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The mail filters of the user from api/v1/filters: {"body": {"filters": [{"id", "enabled",
 * "folder", "read", "conditions": [{"name", "value"}, ..]}, ..]}}, in the order the server applies
 * them.
 */
@UrlPath(paths = {"api", "v1", "filters"})
public class RequestFiltersCommand extends GetServerRequest<ServerCommandEmailParams, List<Filter>> {

    public RequestFiltersCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<Filter> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("filters");
            // Sized to the array up front; an empty array yields an empty list, not an error.
            List<Filter> filters = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // The index i becomes the filter's order, so the first filter the server lists
                // gets 0, the second 1, and so on.
                filters.add(parseFilter(array.getJSONObject(i), i));
            }
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Only "id" and, per condition, "name" and "value" are required; the rest fall back when
    // absent: enabled true, folder 0, read false.
    private Filter parseFilter(JSONObject json, int order) throws JSONException {
        Filter filter = new Filter();
        filter.setId(json.getString("id"));
        // The account name comes from the request params, not the JSON, so every filter belongs to
        // the login that asked.
        filter.setAccountName(getParams().getLogin());
        filter.setEnabled(JsonUtils.getBooleanOrDefault(json, "enabled", true));
        filter.setDestFolder(JsonUtils.getLongOrDefault(json, "folder", 0));
        filter.setMarkRead(JsonUtils.getBooleanOrDefault(json, "read", false));
        filter.setOrderIndex(order);
        List<FilterCondition> conditions = new ArrayList<>();
        // A filter with no "conditions" key gets an empty list rather than null.
        JSONArray conditionsJson = JsonUtils.getJSONArrayOrNull(json, "conditions");
        if (conditionsJson != null) {
            for (int i = 0; i < conditionsJson.length(); i++) {
                JSONObject condition = conditionsJson.getJSONObject(i);
                // Each condition holds a reference back to the filter it belongs to.
                conditions.add(new FilterCondition(filter, condition.getString("name"), condition.getString("value")));
            }
        }
        filter.setConditions(conditions);
        return filter;
    }
}
