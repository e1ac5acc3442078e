/*
 * Configures the shared OAuth2 sign-in page for Yandex: the auth type its code is sent with and
 * the toolbar title.
 */
package ru.pelraro.auth.webview;

import ru.pelraro.auth.Authenticator;

/**
 * The Yandex sign-in page of a Yandex mailbox.
 */
public class YandexOauth2AccessTokenFragment extends BaseOauth2AccessTokenFragment {

    @Override
    protected Authenticator.Type getAuthType() {
        return Authenticator.Type.YANDEX_OAUTH;
    }

    @Override
    protected String getTitle() {
        return "Yandex";
    }
}
