/*
 * Configures the shared OAuth2 sign-in page for Outlook: the auth type the code is sent with and
 * the toolbar title.
 */
package ru.pelraro.auth.webview;

import ru.pelraro.auth.Authenticator;

/**
 * The Outlook sign-in page of a Outlook mailbox.
 */
public class OutlookOauth2AccessTokenFragment extends BaseOauth2AccessTokenFragment {

    @Override
    protected Authenticator.Type getAuthType() {
        return Authenticator.Type.OUTLOOK_OAUTH;
    }

    @Override
    protected String getTitle() {
        return "Outlook";
    }
}
