/*
 * Starts a signup on the same path as RegCodeCmd but with only the base RegServerRequest
 * parameters, taking the extended-signup flag from the account.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;

@UrlPath(paths = {"api", "v1", "user", "signup"})
public class RegQstCmd extends RegServerIdRequest<RegQstCmd.Params> {

    public RegQstCmd(Context context, AccountData accountData) {
        super(context, new Params(context, accountData));
    }

    public RegQstCmd(Context context, AccountData accountData, HostProvider hostProvider) {
        super(context, new Params(context, accountData), hostProvider);
    }

    public static class Params extends RegServerRequest.Params {

        public Params(Context context, AccountData accountData) {
            super(context, accountData);
            // Read once at construction, so later account changes are not seen.
            mExtended = accountData.isUseExtendedSignup();
        }

        /**
         * Reports the flag copied from the account in the constructor.
         */
        @Override
        public boolean isExtendedAuth() {
            return mExtended;
        }
    }

}
