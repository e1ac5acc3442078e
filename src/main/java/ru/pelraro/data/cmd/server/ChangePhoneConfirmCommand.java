/*
 * Reuses DeleteAccountConfirmCommand's request and Params, and only changes the address and how
 * the answer is read. The string under "body" becomes the token of the Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Confirms the new phone of the user on api/v1/user/mobile/phone/change/confirm-new with the token
 * of the code sent to it; the answer's "body" is the token that finishes the change.
 */
@UrlPath(paths = {"api", "v1", "user", "mobile", "phone", "change", "confirm-new"})
public class ChangePhoneConfirmCommand extends DeleteAccountConfirmCommand {

    public ChangePhoneConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getString throws when "body" is missing. The JSONException is rethrown as a
            // PostExecuteException, so a missing token ends the command with that exception rather
            // than with a Result.
            return new Result(new JSONObject(response.getText()).getString("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Result {
        private final String token;

        public Result(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
