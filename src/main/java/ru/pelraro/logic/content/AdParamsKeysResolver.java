/*
 * Collects ad targeting pairs from the current mailbox account. For the age and gender user-data
 * keys it peeks a stored auth token. When the value is not empty, it adds a pair of a fixed target
 * name and that value. A missing or invalid profile gives an empty list, so the result is never
 * null.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AdParamsKeysResolver {

    private final Context context;

    public AdParamsKeysResolver(Context context) {
        this.context = context;
    }

    public List<Pair<String, String>> collectAdParams() {
        final AccountManagerWrapper am = Authenticator.getAccountManagerWrapper(context);
        final MailboxProfile profile = CommonDataManager.getInstance(context).getCurrentMailbox().getProfile();
        final List<Pair<String, String>> result = new ArrayList<>();

        if (profile == null || !profile.isValid(am)) {
            return result;
        }

        // The account is rebuilt from the login and a fixed account type, so the account manager
        // can look it up.
        final Account account = new Account(profile.getLogin(), "com.my.mail");

        addParam(am, account, new Params(AdParamsKeys.AGE.userData(), Constants.TARGETING_PARAM_ADV_SSO1), result);
        addParam(am, account, new Params(AdParamsKeys.GENDER.userData(), Constants.TARGETING_PARAM_ADV_SSO2), result);

        return result;
    }

    private void addParam(AccountManagerWrapper am, Account account, Params params, List<Pair<String, String>> target) {
        // The user-data key is used as the token type. For example, AGE.userData() is
        // "ad_param_age", and its value is added under "adv_sso1".
        final String value = am.peekAuthToken(account, params.getKey());
        // Null or empty values are skipped, so the list holds zero, one or two pairs.
        if (!TextUtils.isEmpty(value)) {
            target.add(new Pair<>(params.getValue(), value));
        }
    }

    private static class Params {
        private final String key;

        private final String value;

        public Params(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private static class Constants {
        // Не совпадает с ключом из профиля \(ρ Θ ρ)/
        private static final String TARGETING_PARAM_ADV_SSO1 = "adv_sso1";
        /**
         * These names, not AdParamsKeys.targeting(), are what the collected pairs carry as their
         * first element.
         */
        private static final String TARGETING_PARAM_ADV_SSO2 = "adv_sso2";
    }
}
