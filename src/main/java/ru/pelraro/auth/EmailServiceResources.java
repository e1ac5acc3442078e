/*
 * Maps each supported mail provider to its login-screen settings: a service key, whether a logo
 * shows and which drawable, the default address suffix, stable and mutable domain array resources,
 * whether the domain panel shows, two error-text resources and a background theme. The
 * constructors form a chain that ends in the ten-argument one, and each shorter form fills the
 * rest with defaults. Lookups run two ways: fromString matches the service key and falls back by
 * account type, and fromAccount matches the address suffix and falls back to OTHER. Both scan
 * values() in declaration order, so the first match wins and the order of the constants decides
 * which of several equal entries is returned.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.Authenticator.R;

/**
 * Holds only the nested enum and has no state of its own.
 */
public class EmailServiceResources {

    /**
     * Several constants share a key or a suffix, for example OUTLOOK and OUTLOOK_DIRECT, LIVE,
     * LIVE_DIRECT and WINDOWSLIVE, or MAILRU, MAILRU_DEFAULT and MAILRU_SIMPLE_LOGIN. Because both
     * lookups return the first hit, the later twins come back from them only through their own
     * fallbacks, and are otherwise reached by direct reference or valueOf.
     */
    public static enum MailServiceResources {
        /**
         * The theme-only constructor keeps default_domains for both arrays, shows the domain panel
         * and uses invalid_login_error and server_login_error.
         */
        GOOGLE("LOGIN_TO_GOOGLE_DOMAIN", true, R.drawable.logo_google, "@gmail.com", new LoginBackgroundTheme(R.color.google_theme_primary, R.color.google_theme_secondary, R.color.google_theme_accent)),
        OUTLOOK("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_outlook, "@outlook.com", new LoginBackgroundTheme(R.color.outlook_theme_primary, R.color.outlook_theme_secondary, R.color.outlook_theme_accent)),
        /**
         * Uses the nine-argument form: Microsoft stable domains, direct_login_error for bad
         * credentials, the default server error and an explicit theme.
         */
        OUTLOOK_DIRECT("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_outlook, "@outlook.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.direct_login_error, new LoginBackgroundTheme(R.color.outlook_theme_primary, R.color.outlook_theme_secondary, R.color.outlook_theme_accent)),
        /**
         * The seven-argument array form keeps both default error texts and
         * LoginBackgroundTheme.DEFAULT.
         */
        HOTMAIL("LOGIN_TO_HOTMAIL_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.com", R.array.microsoft_domains, R.array.default_domains, true),
        HOTMAIL_DIRECT("LOGIN_TO_HOTMAIL_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.direct_login_error),
        LIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@live.com"),
        LIVE_DIRECT("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@live.com", R.array.microsoft_domains, R.array.default_domains, true, R.string.direct_login_error),
        AOL("LOGIN_TO_AOL_DOMAIN", true, R.drawable.logo_aol, "@aol.com"),
        YAHOO("LOGIN_TO_YAHOO_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        MYCOM("LOGIN_TO_MYCOM_DOMAIN", true, R.drawable.logo_mycom, "@my.com"),
        MAILRU("LOGIN_TO_MAILRU_DOMAIN", true, R.drawable.logo_mailru, "@pelraro.ru", R.array.mailru_stable_domains, R.array.mailru_mutable_domains, true),
        /**
         * The key here is a bare domain rather than a LOGIN_TO_ key; fromString returns this
         * constant as the fallback for the MAIL_RU account type.
         */
        MAILRU_DEFAULT("pelraro.ru", true, R.drawable.logo_mailru, "@pelraro.ru", R.array.mailru_stable_domains, R.array.mailru_mutable_domains, true),
        /**
         * An empty default domain means fromAccount never returns this constant; with showLogo
         * false, the -1 logo id is never meant to be loaded.
         */
        MYCOM_DEFAULT("my.com", false, -1, ""),
        YEAH("LOGIN_TO_YEAH_DOMAIN", true, R.drawable.logo_yeah, "@yeah.net"),
        MYNET("LOGIN_TO_MYNET_DOMAIN", true, R.drawable.logo_mynet, "@mynet.com"),
        QIP("LOGIN_TO_QIP_DOMAIN", true, R.drawable.logo_qip, "@qip.ru"),
        RAMBLER("LOGIN_TO_RAMBLER_DOMAIN", true, R.drawable.logo_rambler, "@rambler.ru"),
        YANDEX("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.ru", R.array.yandex_domains, R.array.default_domains, true, new LoginBackgroundTheme(R.color.yandex_theme_primary, R.color.yandex_theme_secondary, R.color.yandex_theme_accent)),
        SINA("LOGIN_TO_SINA_DOMAIN", true, R.drawable.logo_sina, "@sina.com"),
        COM163("LOGIN_TO_163COM_DOMAIN", true, R.drawable.logo_163com, "@163.com"),
        COM126("LOGIN_TO_126COM_DOMAIN", true, R.drawable.logo_126com, "@126.com"),
        QQ("LOGIN_TO_QQ_DOMAIN", true, R.drawable.logo_qq, "@qq.com"),
        VIRGILIO("LOGIN_TO_VIRGILIO_DOMAIN", true, R.drawable.logo_virgilio, "@virgilio.it"),
        LAPOSTE("LOGIN_TO_LAPOSTE_DOMAIN", true, R.drawable.logo_laposte, "@laposte.net"),
        FREE("LOGIN_TO_FREE_DOMAIN", true, R.drawable.logo_free, "@free.fr"),
        ORANGE("LOGIN_TO_ORANGE_DOMAIN", true, R.drawable.logo_orange, "@orange.com"),
        YAHOO_UK("LOGIN_TO_YAHOO_UK_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.co.uk", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        BTINTERNET("LOGIN_TO_BTINTERNET_DOMAIN", true, R.drawable.logo_btinternet, "@btinternet.com"),
        YAHOO_JP("LOGIN_TO_YAHOO_JP_DOMAIN", true, R.drawable.logo_yahoo_jp, "@yahoo.co.jp", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        DOCOMO("LOGIN_TO_DOCOMO_DOMAIN", true, R.drawable.logo_docomo, "@docomo.ne.jp"),
        IG("LOGIN_TO_IG_DOMAIN", true, R.drawable.logo_ig, "@ig.com.br"),
        YAHOO_BR("LOGIN_TO_YAHOO_BR_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.br", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        BOL("LOGIN_TO_BOL_DOMAIN", true, R.drawable.logo_bol, "@bol.com.br"),
        YAHOO_CA("LOGIN_TO_YAHOO_CA_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.ca", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        SHAW("LOGIN_TO_SHAW_DOMAIN", true, R.drawable.logo_shaw, "@shaw.ca"),
        ROGERS("LOGIN_TO_ROGERS_DOMAIN", true, R.drawable.logo_rogers, "@rogers.com"),
        GMX("LOGIN_TO_DMX_DOMAIN", true, R.drawable.logo_gmx, "@gmx.de"),
        TONLINE("LOGIN_TO_TONLINE_DOMAIN", true, R.drawable.logo_tonline, "@t-online.de"),
        WEBDE("LOGIN_TO_WEB_DOMAIN", true, R.drawable.logo_webde, "@web.de"),
        ARCOR("LOGIN_TO_ARCOR_DOMAIN", true, R.drawable.logo_arcor, "@arcor.de"),
        FREENET("LOGIN_TO_FREENET_DOMAIN", true, R.drawable.logo_freenet, "@freenet.de"),
        YAHOO_MX("LOGIN_TO_YAHOO_MX_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.mx", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        WINDOWSLIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@windowslive.com"),
        YANDEX_COM("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.com", new LoginBackgroundTheme(R.color.yandex_theme_primary, R.color.yandex_theme_secondary, R.color.yandex_theme_accent)),
        YAHOO_ID("LOGIN_TO_YAHOO_ID_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.id", new LoginBackgroundTheme(R.color.yahoo_theme_primary, R.color.yahoo_theme_secondary, R.color.yahoo_theme_accent)),
        UKRNET("LOGIN_TO_UKR_DOMAIN", true, R.drawable.logo_ukrnet, "@ukr.net"),
        I_UA("LOGIN_TO_UA_DOMAIN", true, R.drawable.logo_i_ua, "@i.ua"),
        /**
         * The concatenation is a compile-time constant, identical to writing the key as one
         * literal.
         */
        TUTBY("LOGIN_TO_"+"TUT"+"_DOMAIN", true, R.drawable.logo_tutby, "@tut.by"),
        /**
         * Calls the full constructor directly, so both error texts and the theme are spelled out:
         * libero_login_error is used for invalid-login and server errors alike.
         */
        LIBERO("LOGIN_TO_LIBERO_DOMAIN", true, R.drawable.logo_libero, "@libero.it", R.array.mailru_stable_domains, R.array.default_domains, true, R.string.libero_login_error, R.string.libero_login_error, LoginBackgroundTheme.DEFAULT),
        /**
         * Selects the (boolean, int, int) form: the domain panel is hidden, both arrays stay
         * default_domains and both errors use libero_login_error.
         */
        IOL("LOGIN_TO_IOL_DOMAIN", false, -1, "@iol.it", false, R.string.libero_login_error, R.string.libero_login_error),
        INWIND("LOGIN_TO_INWIND_DOMAIN", false, -1, "@inwind.it", false, R.string.libero_login_error, R.string.libero_login_error),
        BLU("LOGIN_TO_BLU_DOMAIN", false, -1, "@blu.it", false, R.string.libero_login_error, R.string.libero_login_error),
        GIALLO("LOGIN_TO_GIALLO_DOMAIN", false, -1, "@giallo.it", false, R.string.libero_login_error, R.string.libero_login_error),
        /**
         * Shows a logo but has an empty domain, so only fromString can yield it.
         */
        EXCHANGE("LOGIN_TO_EXCHANGE_DOMAIN", true, R.drawable.logo_exchange, ""),
        /**
         * Returned by fromAccount when no non-empty suffix matches.
         */
        OTHER("LOGIN_TO_OTHER_DOMAIN", false, -1, ""),
        WPPL("LOGIN_TO_WP_PL_DOMAIN", true, R.drawable.logo_wppl, "@wp.pl"),
        ALICE("LOGIN_TO_ALICEIT_DOMAIN", true, R.drawable.logo_alice, "@tim.it", R.array.alice_domains, R.array.default_domains, true),
        MAILRU_SIMPLE_LOGIN("SIMPLE_LOGIN_TO_MAILRU", false, -1, "@pelraro.ru", R.array.mailru_stable_domains, R.array.mailru_mutable_domains, true);
        /**
         * Shortest form: default arrays, panel shown, default error texts,
         * LoginBackgroundTheme.DEFAULT.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain) {
            this(service, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, true, R.string.invalid_login_error, R.string.server_login_error, LoginBackgroundTheme.DEFAULT);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, LoginBackgroundTheme theme) {
            this(service, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, true, R.string.invalid_login_error, R.string.server_login_error, theme);
        }

        /**
         * The fifth argument is a boolean here rather than an array id, which is what separates
         * this form from the seven-argument array constructor.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, boolean showDomains, int errorTextId, int serverErrorTextId) {
            this(service, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, showDomains, errorTextId, serverErrorTextId, LoginBackgroundTheme.DEFAULT);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains,
                             @ArrayRes int additionalMutableDomains, boolean showDomains) {
            this(service, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, R.string.invalid_login_error, R.string.server_login_error, LoginBackgroundTheme.DEFAULT);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains,
                             @ArrayRes int additionalMutableDomains, boolean showDomains, LoginBackgroundTheme theme) {
            this(service, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, R.string.invalid_login_error, R.string.server_login_error, theme);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains,
                             @ArrayRes int additionalMutableDomains, boolean showDomains, int errorTextId) {
            this(service, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, errorTextId, R.string.server_login_error, LoginBackgroundTheme.DEFAULT);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains,
                             @ArrayRes int additionalMutableDomains, boolean showDomains, int errorTextId, LoginBackgroundTheme theme) {
            this(service, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, errorTextId, R.string.server_login_error, theme);
        }

        /**
         * Stores every value as given, with no checks; this is the single place where all fields
         * are set.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains,
                             @ArrayRes int additionalMutableDomains, boolean showDomains, int errorTextId, int serverErrorTextId, LoginBackgroundTheme theme) {
            mService = service;
            mLogoResId = logoResId;
            mDefaultDomain = defaultDomain;
            mAdditionalStableDomains = additionalStableDomains;
            mAdditionalMutableDomains = additionalMutableDomains;
            mShowDomains = showDomains;
            mShowlogo = showLogo;
            mLoginErrorTextId = errorTextId;
            mServerLoginErrorTextId = serverErrorTextId;
            mTheme = theme;
        }

        /**
         * Key matched by fromString; it is not unique across constants.
         */
        private final String mService;
        private final int mLogoResId;
        /**
         * Suffix including the leading "@", or empty when the provider has no single domain.
         */
        private final String mDefaultDomain;
        @ArrayRes
        private final int mAdditionalStableDomains;
        @ArrayRes
        private final int mAdditionalMutableDomains;
        private final boolean mShowDomains;
        private final boolean mShowlogo;
        private final int mLoginErrorTextId;
        private final int mServerLoginErrorTextId;
        private final LoginBackgroundTheme mTheme;

        /**
         * Returns -1 for constants built with showLogo false, so check showLogo() before loading
         * it as a drawable.
         */
        public int getLogoResourceId() {
            return mLogoResId;
        }

        public String getDefaultDomain() {
            return mDefaultDomain;
        }

        public boolean showDomainsPanel() {
            return mShowDomains;
        }

        public @ArrayRes int getAdditionalMutableDomains() {
            return mAdditionalMutableDomains;
        }

        public @ArrayRes int getAdditionalStableDomains() {
            return mAdditionalStableDomains;
        }

        public int getInvalidLoginTextId() {
            return mLoginErrorTextId;
        }

        public int getServerLoginErrorTextId() {
            return mServerLoginErrorTextId;
        }

        public String getService() {
            return mService;
        }

        /**
         * Exact, case-sensitive match on the key; for example, "LOGIN_TO_LIVE_DOMAIN" yields LIVE,
         * never LIVE_DIRECT or WINDOWSLIVE, because LIVE is declared first. A null service matches
         * nothing, since every stored key is non-null, and falls through to the account-type
         * fallback.
         */
        public static MailServiceResources fromString(String service, String accountType) {
            MailServiceResources[] values = MailServiceResources.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].mService.equals(service)) {
                    return values[i];
                }
            }
            // Reached only when no key matched; an account type equal to neither MY_COM nor
            // MAIL_RU ends in IllegalArgumentException.
            if (Authenticator.ValidAccountTypes.MY_COM.getValue().equals(accountType)) {
                return MYCOM_DEFAULT;
            } else if (Authenticator.ValidAccountTypes.MAIL_RU.getValue().equals(accountType)) {
                return MAILRU_DEFAULT;
            } else {
                throw new IllegalArgumentException("unknow account type=" + accountType);
            }
        }

        public static MailServiceResources fromAccount(String account) {
            MailServiceResources[] values = MailServiceResources.values();
            for (int i = 0; i < values.length; i++) {
                final String domain = values[i].mDefaultDomain;
                // endsWith("") is true for every string, so the isEmpty check is what keeps
                // MYCOM_DEFAULT, EXCHANGE and OTHER from matching every address.
                if (account.endsWith(domain) && !TextUtils.isEmpty(domain)) {
                    return values[i];
                }
            }
            return OTHER;
        }

        /**
         * Reads the microsoft_domains array from resources on each call and tests it for exact
         * string equality with the default domain, leading "@" included.
         */
        public boolean isMicrosoftDomain(Context context) {
            List<String> microsoftDomains = Arrays.asList(context.getResources().getStringArray(R.array.microsoft_domains));
            return microsoftDomains.contains(getDefaultDomain());
        }

        /**
         * Decided by the constant name, so YAHOO, YAHOO_UK, YAHOO_BR, YAHOO_CA, YAHOO_MX and
         * YAHOO_ID give true, and only YAHOO_JP is excluded by the identity check; renaming a
         * constant changes the result.
         */
        public boolean isYahooDomain() {
            return name().contains("YAHOO") && this != YAHOO_JP;
        }

        public boolean isMailDomain() {
            // True for every constant whose default domain is "@pelraro.ru", including MAILRU_DEFAULT
            // and MAILRU_SIMPLE_LOGIN.
            return mDefaultDomain != null && mDefaultDomain.contains("@pelraro.ru");
        }

        /**
         * Name-based: true for YANDEX and YANDEX_COM.
         */
        public boolean isYandexDomain() {
            return name().contains("YANDEX");
        }

        public boolean showLogo() {
            return mShowlogo;
        }

        /**
         * Constants without an explicit theme share LoginBackgroundTheme.DEFAULT, while each
         * Yahoo, Yandex, Google and Outlook constant holds its own instance, so compare themes by
         * content, not by identity.
         */
        public LoginBackgroundTheme getTheme() {
            return mTheme;
        }
    }
}
