/*
 * Posts push settings for many accounts in one request, without any account's session: both auth
 * hooks are left empty and the API type is plain TORNADO. getPostParams keeps the base POST params
 * and appends "settings", which buildSettingsJson builds from each RootPushSettings in the params.
 * The custom delegate reads a 403 body as a JSON array of emails and reports them in
 * NO_AUTH_MULTIPLE; a success yields EmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.ParamNameValuePair;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.push.MultiAccountSettings;
import ru.pelraro.util.push.RootPushSettings;

/**
 * Subscribes the push registration to the mail of several accounts at once, through
 * api/v1/push/settings. The request carries no account session; it posts "settings", the JSON array
 * of {"email", "reg_id", "enabled", "filters": {filter type: [enabled item ids], ..}} of each
 * account. Accounts the server does not take as authorized come back as a 403 with the body listing
 * their emails, which ends the command with NO_AUTH_MULTIPLE for them.
 */
@UrlPath(paths = {"api", "v1", "push", "settings"})
public class SendPushSettingsCommand extends PostServerRequest<MultiAccountSettings, EmptyResult> {

    public SendPushSettingsCommand(Context context, MultiAccountSettings params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO;
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // The base list is copied before "settings" is added, leaving whatever super returned
        // unchanged.
        List<NameValuePair> params = new ArrayList<>(super.getPostParams());
        params.add(new ParamNameValuePair("settings", buildSettingsJson()));
        return params;
    }

    private String buildSettingsJson() {
        JSONArray settings = new JSONArray();
        try {
            for (RootPushSettings item : getParams().getSettings()) {
                JSONObject filters = new JSONObject();
                // Only types whose filter is enabled get a key, so a disabled filter is absent
                // rather than an empty array; lower-casing with Locale.US keeps the key the same
                // whatever the device language is.
                for (PushFilter.Type type : PushFilter.Type.values()) {
                    if (item.isFilterEnabled(type)) {
                        filters.put(type.name().toLowerCase(Locale.US), new JSONArray(item.getEnabledItems(type)));
                    }
                }
                JSONObject json = new JSONObject();
                json.put("email", item.getLogin());
                json.put("reg_id", item.getRegId());
                json.put("enabled", item.isEnabled());
                json.put("filters", filters);
                settings.put(json);
            }
        } catch (JSONException e) {
            // Rethrown unchecked because getPostParams declares no checked exception.
            throw new IllegalStateException("Unable to build push settings", e);
        }
        return settings.toString();
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onUnauthorized(String response) {
                List<NoAuthInfo> infos = new ArrayList<>();
                try {
                    // The whole 403 body must be a JSON array of strings; each string becomes a
                    // NoAuthInfo with only the email set.
                    JSONArray emails = new JSONArray(response);
                    for (int i = 0; i < emails.length(); i++) {
                        infos.add(new NoAuthInfo(emails.getString(i), null, null));
                    }
                } catch (JSONException e) {
                    // no list: none of the accounts is named
                }
                // Returned even when the list is empty, so every 403 ends the command with
                // NO_AUTH_MULTIPLE.
                return new NetworkCommandStatus.NO_AUTH_MULTIPLE(infos);
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }
}
