/*
 * Starts a signup through RegServerIdRequest, adding a required phones parameter to the base
 * RegServerRequest parameters. The phones value is a JSON array with one object describing the
 * account phone with fixed visibility, country and mobile flags. The extended-signup flag is
 * copied from the account at construction.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;

@UrlPath(paths = {"api", "v1", "user", "signup"})
public class RegCodeCmd extends RegServerIdRequest<RegCodeCmd.Params> {

    public RegCodeCmd(Context context, AccountData accountData) {
        super(context, new Params(context, accountData));
    }

    public RegCodeCmd(Context context, AccountData accountData, HostProvider hostProvider) {
        super(context, new Params(context, accountData), hostProvider);
    }

    @Keep
    public static class Params extends RegServerRequest.Params implements RegServerIdRequest.ExtendableAuthParams {

        static final String PARAM_KEY_PHONES = "phones";

        private static final String JSON_KEY_PHONE = "phone";
        private static final String JSON_KEY_VISIBILITY = "visibility";
        private static final String JSON_KEY_COUNTRY = "country";
        private static final String JSON_KEY_MOBILE = "mobile";

        private static final String VISIBILITY = "hidden";
        private static final String COUNTRY = "ru";
        private static final boolean MOBILE = true;

        /**
         * Never assigned; the alias routes the value through getPhones.
         */
        @Param(method = HttpMethod.POST, name = PARAM_KEY_PHONES, isRequired = true, alias = "getPhones")
        private String mPhones;

        private final AccountData mAccountData;

        public Params(Context context, AccountData accountData) {
            super(context, accountData);
            mAccountData = accountData;
            // Copies the account's extended-signup choice into the inherited flag once, so later
            // changes to the account do not affect it.
            mExtended = mAccountData.isUseExtendedSignup();
        }

        /**
         * Returns a one-element array such as
         * [{"phone":"p","visibility":"hidden","country":"ru","mobile":true}]. A null phone drops
         * only the phone key, and the array is still returned if a put fails.
         */
        public String getPhones() {
            JSONObject phonesObject = new JSONObject();
            try {
                phonesObject.put(JSON_KEY_PHONE, mAccountData.getPhone());
                phonesObject.put(JSON_KEY_VISIBILITY, VISIBILITY);
                phonesObject.put(JSON_KEY_COUNTRY, COUNTRY);
                phonesObject.put(JSON_KEY_MOBILE, MOBILE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONArray().put(phonesObject).toString();
        }
    }
}
