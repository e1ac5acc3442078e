/*
 * Fetches the security state and uses the same body twice: it parses it into the UserSecurity it
 * returns, and stores its text in the account manager for the account named by the params' login.
 * The stored text is read back through the String overload of UserSecurity.parse, which returns
 * null where the network path would throw. Missing flags count as false, and missing arrays count
 * as zero.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The security state of the account from api/v1/user/security: {"status": 200, "body":
 * {"need_pass_change": bool, "extra_emails": [{"email", "valid": bool}], "phones": [{"phone",
 * "valid": bool}]}}. The body is kept as it is in the account manager under
 * MailboxProfile.ACCOUNT_KEY_SECURITY_INFO, where the markdown variables /security/... read it.
 */
@UrlPath(paths = {"api", "v1", "user", "security"})
@LogConfig(logLevel = Level.D, logTag = "UserSecurityCommand")
public class UserSecurityCommand extends GetServerRequest<ServerCommandEmailParams, UserSecurityCommand.UserSecurity> {

    private static final Log LOG = Log.getLog(UserSecurityCommand.class);

    public UserSecurityCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected UserSecurity onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing or non-object "body" throws a JSONException, which becomes a
            // PostExecuteException; nothing is stored in that case.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // Parsing comes before saving, so a body whose arrays hold non-object items fails and
            // is never stored.
            UserSecurity security = UserSecurity.parse(body);
            // The account is identified by the login and the app's account type, so the params'
            // login must be the account's name.
            Account account = new Account(getParams().getLogin(), Authenticator.ACCOUNT_TYPE);
            Authenticator.getAccountManagerWrapper(getContext())
                    .setAuthTokenAndUserData(account, MailboxProfile.ACCOUNT_KEY_SECURITY_INFO, body.toString());
            return security;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * Whether the user has to change the password, and how many extra emails and phones of the
     * account are valid.
     */
    public static class UserSecurity {

        private final boolean needPasswordChange;
        private final int validEmailsCount;
        private final int validPhonesCount;

        public UserSecurity(boolean needPasswordChange, int validEmailsCount, int validPhonesCount) {
            this.needPasswordChange = needPasswordChange;
            this.validEmailsCount = validEmailsCount;
            this.validPhonesCount = validPhonesCount;
        }

        /**
         * The security info as kept in the account manager; null when the text is not such JSON.
         */
        @Nullable
        public static UserSecurity parse(String json) {
            try {
                // For text read back from the account manager: any JSON error, including a
                // non-object item in an array, is logged and gives null.
                return parse(new JSONObject(json));
            } catch (JSONException e) {
                LOG.w("Unable to parse security info", e);
                return null;
            }
        }

        static UserSecurity parse(JSONObject json) throws JSONException {
            // A missing need_pass_change reads as false, and missing arrays count as zero.
            return new UserSecurity(json.optBoolean("need_pass_change", false),
                    countValid(json.optJSONArray("extra_emails")),
                    countValid(json.optJSONArray("phones")));
        }

        /**
         * Counts the items whose "valid" is true; for example, [{"valid":true},{"valid":false},{}]
         * gives 1. A non-object item throws.
         */
        private static int countValid(@Nullable JSONArray items) throws JSONException {
            int count = 0;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).optBoolean("valid", false)) {
                        count++;
                    }
                }
            }
            return count;
        }

        public boolean getNeedPasswordChange() {
            return needPasswordChange;
        }

        public int getValidEmailsCount() {
            return validEmailsCount;
        }

        public int getValidPhonesCount() {
            return validPhonesCount;
        }
    }
}
