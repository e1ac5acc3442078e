/*
 * Supplies one OauthParamsProvider per app or mail service. OAuthParamsCreator forwards to it.
 */
package ru.pelraro.auth;

public interface OAuthParamsFactory {

    OauthParamsProvider getMailProvider();

    OauthParamsProvider getCloudProvider();

    OauthParamsProvider getCloudTestProvider();

    OauthParamsProvider getGoogleProvider();

    OauthParamsProvider getYahooProvider();

    OauthParamsProvider getOutlookProvider();

    OauthParamsProvider getYandexProvider();
}
