/*
 * Finishes account removal. Params carry the token from the start of the removal and the entered
 * code, and PostServerRequest posts them. PhoneConfirmResponseProcessor replaces the default
 * answer handling, so that a 400 becomes either ATTEMPTS_EXCEEDED or an invalid code error while
 * every other status keeps the Tornado handling. Any success ends with an EmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.TornadoResponseProcessor;

/**
 * Confirms the removal of the account on api/v1/user/delete/confirm with the token the removal
 * was started with ("token") and the code the user entered ("code"). A wrong code is a 400 answer, too many
 * tries a 400 with the body "attempts_exceeded" (see PhoneConfirmResponseProcessor).
 */
@UrlPath(paths = {"api", "v1", "user", "delete", "confirm"})
public class DeleteAccountConfirmCommand extends PostServerRequest<DeleteAccountConfirmCommand.Params, Object> {

    public DeleteAccountConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        // The processor is swapped in so that a 400 answer is read for its body instead of being
        // handled by the default Tornado processing.
        return new PhoneConfirmResponseProcessor(response, delegate);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The body of a successful answer is never read; reaching this point is itself the result.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "token")
        private final String mToken;
        /**
         * Whatever string the constructor receives as deviceId is the value posted under "code".
         */
        @Param(method = HttpMethod.POST, name = "code")
        private final String mDeviceId;

        public Params(MailboxContext mailboxContext, String token, String deviceId) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mToken = token;
            mDeviceId = deviceId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Token and code are both compared null-safely, so Params with the same login, folder
            // state, token and code are equal, and hashCode below matches this.
            if (mToken != null ? !mToken.equals(params.mToken) : params.mToken != null) return false;
            return mDeviceId != null ? mDeviceId.equals(params.mDeviceId) : params.mDeviceId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // A null field adds 0 to the hash, mirroring how equals treats null.
            result = 31 * result + (mToken != null ? mToken.hashCode() : 0);
            result = 31 * result + (mDeviceId != null ? mDeviceId.hashCode() : 0);
            return result;
        }
    }

    /**
     * The answers of a code confirmation: a 400 whose body is "attempts_exceeded" means no more
     * tries are taken (ATTEMPTS_EXCEEDED); any other 400 is a wrong code, reported with its message.
     */
    public static class PhoneConfirmResponseProcessor extends TornadoResponseProcessor {

        public PhoneConfirmResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> handleHttpStatus(int status) {
            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                // Starts empty so that a body which is not JSON falls through to the invalid code
                // error.
                String body = "";
                try {
                    // optString gives an empty string when "body" is absent, so only malformed
                    // text reaches the catch.
                    body = new JSONObject(getResponse().getText()).optString("body");
                } catch (JSONException e) {
                    // no body to tell the cause: a wrong code
                }
                // Comparing from the literal side needs no null check. For example, {"body":
                // "attempts_exceeded"} gives ATTEMPTS_EXCEEDED, while {"body": "wrong"} or {}
                // gives the invalid code error.
                if ("attempts_exceeded".equals(body)) {
                    return new MailCommandStatus.ATTEMPTS_EXCEEDED();
                }
                return ERROR("invalid code", R.string.invalid_code);
            }
            // Every status other than 400 keeps the Tornado handling.
            return super.handleHttpStatus(status);
        }
    }
}
