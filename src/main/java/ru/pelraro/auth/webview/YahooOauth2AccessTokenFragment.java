/*
 * Configures the shared OAuth2 sign-in page for Yahoo: the auth type its code is sent with and the
 * toolbar title.
 */
package ru.pelraro.auth.webview;

import ru.pelraro.auth.Authenticator;

/**
 * The Yahoo sign-in page of a Yahoo mailbox.
 */
public class YahooOauth2AccessTokenFragment extends BaseOauth2AccessTokenFragment {

    @Override
    protected Authenticator.Type getAuthType() {
        return Authenticator.Type.YAHOO_OAUTH;
    }

    @Override
    protected String getTitle() {
        return "Yahoo";
    }
}
