/*
 * Returns fixed OAuth client settings for each supported provider. Every getter builds a new
 * provider around one OauthParams value holding the client id, redirect URI, authorization and
 * token endpoints, and scope. The provider returns that value whatever account type or context it
 * is asked with. The own service's three clients share one login and token endpoint and differ in
 * client id, redirect and scope. The external providers reuse the mail app's redirect URI.
 */
package ru.pelraro.logic.auth;

import android.content.Context;

import ru.pelraro.OauthParams;
import ru.pelraro.auth.OAuthParamsFactory;
import ru.pelraro.auth.OauthParamsProvider;

/**
 * The OAuth clients of the app: the own service's clients of the mail, cloud and cloud test apps,
 * and the app's clients at Google, Yahoo, Microsoft and Yandex. A provider gives the same client
 * for every account type.
 */
public class DefaultOAuthParamsFactory implements OAuthParamsFactory {

    /**
     * Shared by the mail, cloud and cloud test clients.
     */
    private static final String MAIL_AUTH_URL = "https://o2.pelraro.ru/login";
    private static final String MAIL_TOKEN_URL = "https://o2.pelraro.ru/token";
    /**
     * The mail app's redirect scheme. All external providers use it too, so their logins return
     * through the same redirect.
     */
    private static final String MAIL_REDIRECT_URI = "com.my.mail://oauth2redirect";

    @Override
    public OauthParamsProvider getMailProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.mail.android", "", MAIL_REDIRECT_URI,
                MAIL_AUTH_URL, MAIL_TOKEN_URL, "userinfo mail.imap"));
    }

    @Override
    public OauthParamsProvider getCloudProvider() {
        // Cloud and cloud test each have their own redirect scheme and ask for cloud rather than
        // mail access in the scope.
        return new FixedParamsProvider(new OauthParams("ru.pelraro.cloud.android", "", "ru.pelraro.cloud://oauth2redirect",
                MAIL_AUTH_URL, MAIL_TOKEN_URL, "userinfo cloud"));
    }

    @Override
    public OauthParamsProvider getCloudTestProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.cloud.test.android", "", "ru.pelraro.cloud.test://oauth2redirect",
                MAIL_AUTH_URL, MAIL_TOKEN_URL, "userinfo cloud"));
    }

    @Override
    public OauthParamsProvider getGoogleProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.mail.google", "", MAIL_REDIRECT_URI,
                "https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token",
                "https://mail.google.com/ email profile"));
    }

    @Override
    public OauthParamsProvider getYahooProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.mail.yahoo", "", MAIL_REDIRECT_URI,
                "https://api.login.yahoo.com/oauth2/request_auth", "https://api.login.yahoo.com/oauth2/get_token",
                "mail-w"));
    }

    @Override
    public OauthParamsProvider getOutlookProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.mail.outlook", "", MAIL_REDIRECT_URI,
                "https://login.live.com/oauth20_authorize.srf", "https://login.live.com/oauth20_token.srf",
                "wl.imap wl.offline_access wl.emails"));
    }

    @Override
    public OauthParamsProvider getYandexProvider() {
        return new FixedParamsProvider(new OauthParams("ru.pelraro.mail.yandex", "", MAIL_REDIRECT_URI,
                "https://oauth.yandex.ru/authorize", "https://oauth.yandex.ru/token", "mail:imap_full mail:smtp"));
    }

    /**
     * getOauthParams ignores both arguments, so one instance serves every account type; each
     * getter call still makes a new one.
     */
    private static class FixedParamsProvider extends OauthParamsProvider {
        private final OauthParams params;

        FixedParamsProvider(OauthParams params) {
            this.params = params;
        }

        @Override
        public OauthParams getOauthParams(String accountType, Context context) {
            return params;
        }
    }
}
