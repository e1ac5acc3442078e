/*
 * Process-wide holder created eagerly: init stores the params in a volatile field and
 * getOAuthParams hands them back, failing fast until init has run.
 */
package ru.pelraro.auth.sdk;

/**
 * The SDK side of the login of client apps: holds the OAuth client of the app it runs in. The app
 * sets its params once with init before it starts a login.
 */
public class MailRuAuthSdk {

    private static final MailRuAuthSdk INSTANCE = new MailRuAuthSdk();

    private volatile OAuthParams oAuthParams;

    private MailRuAuthSdk() {
    }

    public static MailRuAuthSdk getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the params; passing null puts the holder back in the uninitialized
     * state.
     */
    public void init(OAuthParams params) {
        oAuthParams = params;
    }

    public OAuthParams getOAuthParams() {
        // Reading the field once into a local means the null check and the return use the same
        // value, even if init runs on another thread meanwhile.
        OAuthParams params = oAuthParams;
        if (params == null) {
            throw new IllegalStateException("MailRuAuthSdk is used before init");
        }
        return params;
    }
}
