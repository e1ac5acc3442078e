/*
 * Posts the wanted confirmation type for an account and parses the type the server answers with.
 * The request is authorized through the TORNADO_MPOP authorization API type. The parameters carry
 * the account and the lower-case type name, and the response must hold a body object with a type
 * string.
 */
package ru.pelraro.logic.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.AuthType;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Switches how an account confirms push logins: with the password or with an SMS code. The result
 * is the type the server reports as set afterwards, which may differ from the one asked for.
 */
@UrlPath(paths = {"api", "v1", "user", "push_auth", "type"})
public class ChangeAuthTypeCommand extends PostServerRequest<ChangeAuthTypeCommand.Params, AuthType> {

    public ChangeAuthTypeCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected AuthType onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // The name is upper-cased before valueOf, so a reported "x" is looked up as constant X
            // and the case of the answer does not matter.
            return AuthType.valueOf(body.getString("type").toUpperCase(Locale.ROOT));
        } catch (JSONException | IllegalArgumentException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "type")
        private final String mType;

        public Params(String account, AuthType authType) {
            super(account, null);
            // The type goes out as the lower-cased constant name: constant NAME is sent as "name".
            mType = authType.name().toLowerCase(Locale.ROOT);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!super.equals(o)) {
                return false;
            }
            // Equal params need what super.equals compares plus the same type name. hashCode mixes
            // in the type the same way.
            Params params = (Params) o;
            return mType.equals(params.mType);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + mType.hashCode();
        }
    }
}
