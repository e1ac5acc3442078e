/*
 * Two classifiers turn a token into a short label for analytics. One finds which stored token type
 * of an app account equals the token. The other applies a pattern to an account's stored Mpop
 * cookie. Both return NO_TOKEN for an empty token and UNKNOWN when nothing matches.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;

/**
 * Tells for the analytics what kind of token an account is authorized with, without telling the
 * token.
 */
public final class AuthTokenAnalyticsClassifier {

    static final String NO_TOKEN = "no_token";
    static final String UNKNOWN = "unknown";

    /**
     * Checked in this order for each account, so a token stored under two types is labelled with
     * the first one listed.
     */
    private static final String[] TOKEN_TYPES = {
            ServerCommandBase.TOKEN_TYPE_MPOP_COOKIE,
            ServerCommandBase.TOKEN_TYPE_MPOP_TOKEN,
            ServerCommandBase.TOKEN_TYPE_ACCESS,
            RefreshExternalToken.TOKEN_TYPE_REFRESH
    };

    private AuthTokenAnalyticsClassifier() {
    }

    /**
     * Names the token type the token is stored under for one of the accounts of the app, "unknown"
     * when it is none of them, "no_token" for an empty token.
     */
    public static class AccountManagerClassifier {

        private final Context context;
        private final AccountManagerSettings settings;

        public AccountManagerClassifier(Context context, AccountManagerSettings settings) {
            this.context = context;
            this.settings = settings;
        }

        /**
         * The cost grows with the accounts: up to four peekAuthToken calls for each account of the
         * configured type. A token stored as the second account's access token is found after four
         * peeks on the first account and three on the second.
         */
        public String classifyToken(@Nullable String token) {
            if (TextUtils.isEmpty(token)) {
                return NO_TOKEN;
            }
            AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
            for (Account account : accountManager.getAccountsByType(settings.getAccountType())) {
                for (String tokenType : TOKEN_TYPES) {
                    if (token.equals(accountManager.peekAuthToken(account, tokenType))) {
                        return tokenType;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Classifies the session token of an account by a configured pattern: the first group of the
     * match (or the whole match) names the kind, "unknown" when it does not match.
     */
    public static class PatternDependableClassifier {

        private final Context context;
        @Nullable
        private final Pattern pattern;

        public PatternDependableClassifier(Context context, @Nullable Pattern pattern) {
            this.context = context;
            this.pattern = pattern;
        }

        public String classify(String account) {
            String token = Authenticator.getAccountManagerWrapper(context)
                    .peekAuthToken(new Account(account, "com.my.mail"), ServerCommandBase.TOKEN_TYPE_MPOP_COOKIE);
            if (TextUtils.isEmpty(token)) {
                return NO_TOKEN;
            }
            if (pattern == null) {
                return UNKNOWN;
            }
            Matcher matcher = pattern.matcher(token);
            // find matches anywhere in the token, not only the whole token.
            if (!matcher.find()) {
                return UNKNOWN;
            }
            // Pattern "^(\w+)\." on "abc.def" gives "abc". A pattern without groups, or whose
            // first group took no part in the match, gives the whole match.
            return matcher.groupCount() > 0 && matcher.group(1) != null ? matcher.group(1) : matcher.group();
        }
    }
}
