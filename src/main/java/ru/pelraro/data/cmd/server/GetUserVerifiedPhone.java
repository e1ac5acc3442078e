/*
 * Reads the user's phone list and writes three values into the account's user data: whether any
 * phone is verified, and the number and operator of the first verified one. Parsing ends before
 * anything is written, so a malformed answer throws a PostExecuteException and leaves the stored
 * values as they were. The command has no result of its own; callers read the effect through the
 * account keys.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.AccountManagerSettings;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.Locator;

/**
 * Reads the phones of the user from api/v1/user/phones ({"body": {"phones": [{"phone",
 * "verified", "operator"}, ..]}}) and keeps on the account whether one of them is verified, and
 * the number and operator of the first verified one, for the markdown of the plates.
 */
@UrlPath(paths = {"api", "v1", "user", "phones"})
public class GetUserVerifiedPhone extends GetServerRequest<ServerCommandEmailParams, EmptyResult> {

    // Package-private so other classes in this package can read the same user-data entries.
    static final String KEY_HAS_VERIFIED_PHONE = "account_has_verified_phone";
    static final String KEY_VERIFIED_PHONE_NUMBER = "account_verified_phone_number";
    static final String KEY_VERIFIED_PHONE_OPERATOR = "account_verified_phone_operator";

    public GetUserVerifiedPhone(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Stays null when no phone is marked verified, and every later write depends on that.
        JSONObject verified = null;
        try {
            JSONArray phones = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("phones");
            // Stops at the first verified phone, so the order of the answer decides which number
            // is kept.
            for (int i = 0; i < phones.length() && verified == null; i++) {
                JSONObject phone = phones.getJSONObject(i);
                // optBoolean treats a missing "verified" as false.
                if (phone.optBoolean("verified")) {
                    verified = phone;
                }
            }
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());
        // Builds the account from the request's login and the app's account type, so the values
        // land on the account the request was made for.
        Account account = new Account(getParams().getLogin(),
                Locator.from(getContext()).locate(AccountManagerSettings.class).getAccountType());
        // The flag is stored as the text "true" or "false". When no phone is verified, the number
        // and operator are written as null. A verified phone that lacks "phone" or "operator" also
        // gives null for that field.
        accountManager.setAuthTokenAndUserData(account, KEY_HAS_VERIFIED_PHONE, String.valueOf(verified != null));
        accountManager.setAuthTokenAndUserData(account, KEY_VERIFIED_PHONE_NUMBER,
                verified != null ? JsonUtils.getStringOrDefault(verified, "phone", null) : null);
        accountManager.setAuthTokenAndUserData(account, KEY_VERIFIED_PHONE_OPERATOR,
                verified != null ? JsonUtils.getStringOrDefault(verified, "operator", null) : null);
        return new EmptyResult();
    }
}
