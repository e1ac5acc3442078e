/*
 * Requests a phone change for an account and parses the answer body into a TokenResult. Its
 * TornadoResponseProcessor subclass reads the answer's "body" string before the default status
 * handling. Two refusals thereby get their own messages: a 400 with "same" and a 403 with "user"
 * each become an ERROR with its own string resource. Params sends the email as a query parameter
 * and the phone in the POST body. Two params are equal when login, folder state, email and phone
 * all match.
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
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.serverapi.TornadoResponseProcessor;

/**
 * Asks api/v1/user/mobile/phone/change to move the account ("email") to a new phone ("phone");
 * a code is sent to that phone and the answer is a TokenResult. A 400 with the body "same" means
 * the phone is the present one, a 403 with the body "user" that there is no such user.
 */
@UrlPath(paths = {"api", "v1", "user", "mobile", "phone", "change"})
public class ChangePhoneCommand extends PostServerRequest<ChangePhoneCommand.Params, TokenResult> {

    public ChangePhoneCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        return new TornadoResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> handleHttpStatus(int status) {
                // Starts empty, so an answer that is not JSON matches neither special case.
                String body = "";
                try {
                    // optString yields "" when the answer has no "body".
                    body = new JSONObject(getResponse().getText()).optString("body");
                } catch (JSONException e) {
                    // handled by the default mapping
                }
                // Both the status and the body must match. A 400 with any other body goes to the
                // default mapping.
                if (status == HttpURLConnection.HTTP_BAD_REQUEST && "same".equals(body)) {
                    return ERROR("phone same", R.string.change_phone_phone_same);
                }
                if (status == HttpURLConnection.HTTP_FORBIDDEN && "user".equals(body)) {
                    return ERROR("account not found", R.string.change_phone_user_not_found);
                }
                // All other statuses, and 400 or 403 answers with other bodies, are mapped by
                // TornadoResponseProcessor.
                return super.handleHttpStatus(status);
            }
        };
    }

    @Override
    protected TokenResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getJSONObject throws when "body" is absent or not an object, and the exception is
            // rethrown as a PostExecuteException. Otherwise the object is handed to
            // TokenResult.fromBody.
            return TokenResult.fromBody(new JSONObject(response.getText()).getJSONObject("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandBaseParams {

        /**
         * Sent as a GET (query) parameter, while the phone goes in the POST body.
         */
        @Param(method = HttpMethod.GET, name = "email")
        private final String mEmail;
        @Param(method = HttpMethod.POST, name = "phone")
        private final String mPhone;

        public Params(MailboxContext mailboxContext, String email, String phone) {
            // Login and folder state come from the mailbox context, so the request is bound to
            // that mailbox.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mEmail = email;
            mPhone = phone;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mEmail != null ? !mEmail.equals(params.mEmail) : params.mEmail != null) return false;
            return mPhone != null ? mPhone.equals(params.mPhone) : params.mPhone == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
            result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
            return result;
        }
    }
}
