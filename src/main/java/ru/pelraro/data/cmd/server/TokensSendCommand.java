/*
 * Sends one authorized POST whose only own parameter is built from three fields. Params keeps the
 * target, id and address. At send time getRegToken packs them, with the fixed format and
 * transport, into one JSON string. onPostExecuteRequest reads the answer's body into a
 * TokenResult. Target maps each account action to the string sent as target, so a new action needs
 * a new constant with its server value.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Has a confirmation code sent to the user's phone for an account action, through api/v1/tokens/send
 * (as the registration does). The request is the JSON "reg_token" {"id", "target", "format":
 * "only_code", "transport": "phone", "address"}: the target names the action, id and address are
 * the values the action goes with. The answer is a TokenResult.
 */
@UrlPath(paths = {"api", "v1", "tokens", "send"})
public class TokensSendCommand extends PostServerRequest<TokensSendCommand.Params, TokenResult> {

    public TokensSendCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected TokenResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // Unreadable text, a missing body or a missing token throws JSONException. It becomes
            // a PostExecuteException, so the request fails rather than returning a partial result.
            return TokenResult.fromBody(new JSONObject(response.getText()).getJSONObject("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * The account actions a code is sent for.
     */
    public enum Target {
        DELETE_ACCOUNT("user/delete"),
        CHECK_PHONE("user/mobile/phone/change/confirm-current"),
        CHANGE_PHONE("user/mobile/phone/change/confirm-new");

        private final String value;

        Target(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The annotation sits on mTarget, but the posted value comes from getRegToken, which also
         * carries mId and mAddress.
         */
        @Param(method = HttpMethod.POST, name = "reg_token", isRequired = true, alias = "getRegToken")
        private final Target mTarget;
        private final String mId;
        private final String mAddress;

        public Params(MailboxContext mailboxContext, String id, Target target, String address) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mId = id;
            mTarget = target;
            mAddress = address;
        }

        public String getRegToken() throws JSONException {
            JSONObject token = new JSONObject();
            // In org.json, put with a null value removes the key, so a null id or address leaves
            // that key out of the token.
            token.put("id", mId);
            token.put("target", mTarget.getValue());
            // format and transport are the same for every target.
            token.put("format", "only_code");
            token.put("transport", "phone");
            token.put("address", mAddress);
            return token.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Targets are enum constants, so comparing references is enough.
            if (mTarget != params.mTarget) return false;
            if (mId != null ? !mId.equals(params.mId) : params.mId != null) return false;
            return mAddress != null ? mAddress.equals(params.mAddress) : params.mAddress == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mTarget.hashCode();
            result = 31 * result + (mId != null ? mId.hashCode() : 0);
            result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
            return result;
        }
    }
}
