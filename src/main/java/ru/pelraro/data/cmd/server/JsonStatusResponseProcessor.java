/*
 * Maps an HTTP response onto a command status in two steps. The transport code must be 200; then
 * the delegate extracts an application status from the body text, and that status picks
 * onResponseOk, onBadRequest or onError.
 */
package ru.pelraro.data.cmd.server;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

public class JsonStatusResponseProcessor extends ResponseProcessor {
    public JsonStatusResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate networkCommandBaseDelegate) {
        super(response, networkCommandBaseDelegate);
    }

    @Override
    public CommandStatus<?> process() {
        if (getResponse().getStatusCode() == 200) {
            // Integer.parseInt throws NumberFormatException if the extracted status is not a
            // number, and nothing here catches it.
            final int status = Integer.parseInt(getDelegate().getResponseStatus(getResponse().getText()));
            switch (status) {
                case 200:
                    return getDelegate().onResponseOk(getResponse());
                // A body-level 400 is passed on as a parsed JSON object; if the body is not a JSON
                // object, it is reported as a plain error instead.
                case 400:
                    try {
                        return getDelegate().onBadRequest(new JSONObject(getResponse().getText()));
                    } catch (JSONException e) {
                        return getDelegate().onError(getResponse());
                    }
            }
        }
        // Reached for non-200 HTTP codes and for any body status other than 200 or 400, e.g. HTTP
        // 200 with body status 403.
        return getDelegate().onError(getResponse());
    }
}
