/*
 * Lists the apps that can act as OAuth clients, pairing each with its OauthParamsProvider and
 * package name. The providers are read from AuthenticatorConfig's creator once, when this enum is
 * first initialized, and are kept for the life of the class.
 */
package ru.pelraro.auth;

public enum O2AuthApp {
    MAIL(AuthenticatorConfig.getInstance().getParamsCreator().getMailProvider(), "ru.pelraro.mailapp"),
    CLOUD(AuthenticatorConfig.getInstance().getParamsCreator().getCloudProvider(), "ru.pelraro.cloud"),
    CLOUD_TEST(AuthenticatorConfig.getInstance().getParamsCreator().getCloudTestProvider(), "ru.pelraro.cloud.test");

    private final OauthParamsProvider mParamsProvider;
    private final String mPackageName;

    O2AuthApp(OauthParamsProvider paramsProvider, String packageName) {
        mParamsProvider = paramsProvider;
        mPackageName = packageName;
    }

    public OauthParamsProvider getOauthParamsProvider() {
        return mParamsProvider;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
