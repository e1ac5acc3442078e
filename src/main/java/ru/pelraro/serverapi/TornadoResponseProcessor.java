/*
 * Turns an api/v1 response into a command status in two stages. process checks the HTTP code and
 * reads the API status text through the delegate; processResponse and handleHttpStatus then map
 * that number. A 200 response that is not a string skips status parsing and is taken as OK.
 * processSignsAndTokens runs before the status is read, so it sees every 200 string answer,
 * whatever its API status.
 */
package ru.pelraro.serverapi;

import androidx.annotation.StringRes;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.ResponseProcessor;

/**
 * Processes an api/v1 answer: an HTTP code other than 200 goes to onError; a 200 carries the API
 * status in its JSON {"status": .., "body": ..}, and that status decides: 200 is OK, 304 not
 * modified, 400 a bad request (with the JSON), 403 unauthorized (with the body), 404 not existing;
 * any other status is an error with that code.
 */
public class TornadoResponseProcessor extends ResponseProcessor {

    public TornadoResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        NetworkCommand.Response response = getResponse();
        // Only HTTP 200 goes on. An HTTP-level 304 or 500 goes straight to onError, never to
        // onNotModified.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return getDelegate().onError(response);
        }
        if (!getDelegate().isStringResponse()) {
            return getDelegate().onResponseOk(response);
        }
        getDelegate().processSignsAndTokens(response);
        int status;
        try {
            // TornadoDelegate's "-1" parses fine and reaches onError later through the negative
            // branch. Only a status text that is not a number lands in this catch.
            status = Integer.parseInt(getDelegate().getResponseStatus(response.getText()));
        } catch (NumberFormatException e) {
            return getDelegate().onError(response);
        }
        return processResponse(status);
    }

    public CommandStatus<?> processResponse(int statusCode) {
        // Only 200 counts as success, so an API status of 201 or 204 ends as
        // ERROR_WITH_STATUS_CODE.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            return getDelegate().onResponseOk(getResponse());
        }
        return handleHttpStatus(statusCode);
    }

    /**
     * Maps an API status other than 200.
     */
    public CommandStatus<?> handleHttpStatus(int status) {
        switch (status) {
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return getDelegate().onNotModified();
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // parseJson gives null when the text is not a JSON object, and onBadRequest then
                // receives null.
                return getDelegate().onBadRequest(parseJson());
            case HttpURLConnection.HTTP_FORBIDDEN:
                // A 403 in the JSON status means unauthorized. The body text goes along and may be
                // "".
                return getDelegate().onUnauthorized(getBody());
            case HttpURLConnection.HTTP_NOT_FOUND:
                return new NetworkCommandStatus.NOT_EXIST<>(getBody());
            default:
                // Negative statuses, such as TornadoDelegate's -1, go to onError. Other unlisted
                // ones become a status code error; for example, 500 gives
                // ERROR_WITH_STATUS_CODE(500).
                if (status < 0) {
                    return getDelegate().onError(getResponse());
                }
                return new CommandStatus.ERROR_WITH_STATUS_CODE(status);
        }
    }

    /**
     * An error with a reason for the analytics and a message resource for the user.
     */
    protected CommandStatus<?> ERROR(String reason, @StringRes int error) {
        return new CommandStatus.ERROR<>(new ErrorForFlurry(reason, error));
    }

    private JSONObject parseJson() {
        try {
            return new JSONObject(getResponse().getText());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The "body" of the answer as text; empty when there is none.
     */
    private String getBody() {
        JSONObject json = parseJson();
        // optString gives "" for a missing "body" and turns a non-string body, such as an object,
        // into its JSON text.
        return json != null ? json.optString("body") : "";
    }

    public static class ErrorForFlurry {
        public final String reason;
        @StringRes
        public final int error;

        public ErrorForFlurry(String reason, @StringRes int error) {
            this.reason = reason;
            this.error = error;
        }

        @Override
        public String toString() {
            // Only the reason is printed; the message resource id is left out.
            return "ErrorForFlurry{reason=" + reason + "}";
        }
    }
}
