/*
 * Exposes an OAuthParamsFactory through fixed getters, one per app or mail service. Each getter
 * forwards to the factory on every call with no caching, so what comes back depends only on the
 * factory passed in.
 */
package ru.pelraro.auth;

public class OAuthParamsCreator {

    private final OAuthParamsFactory factory;

    public OAuthParamsCreator(OAuthParamsFactory factory) {
        this.factory = factory;
    }

    public OauthParamsProvider getMailProvider() {
        return factory.getMailProvider();
    }

    public OauthParamsProvider getCloudProvider() {
        return factory.getCloudProvider();
    }

    public OauthParamsProvider getCloudTestProvider() {
        return factory.getCloudTestProvider();
    }

    public OauthParamsProvider getGoogleProvider() {
        return factory.getGoogleProvider();
    }

    public OauthParamsProvider getYahooProvider() {
        return factory.getYahooProvider();
    }

    public OauthParamsProvider getOutlookProvider() {
        return factory.getOutlookProvider();
    }

    public OauthParamsProvider getYandexProvider() {
        return factory.getYandexProvider();
    }
}
