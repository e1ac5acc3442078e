/*
 * Carries an SDK client's OAuth settings between apps inside Bundles. toBundle writes the four
 * values under fixed keys and fromBundle reads them back under the same keys, so the two must stay
 * in step. Being Serializable, an instance can also travel whole as an Intent extra.
 */
package ru.pelraro.auth.sdk;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The OAuth client of an app that logs in with a mail account through the SDK: its client id,
 * the redirect url it registered and the scope it asks for, together with the authorization
 * page of the mail service.
 */
public class OAuthParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These keys are the format shared by the SDK client and this app, so renaming one breaks
     * fromBundle for intents built with the old key; redirectUrl travels under "redirect_uri".
     */
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_REDIRECT_URL = "redirect_uri";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_AUTH_URL = "auth_url";

    private final String clientId;
    private final String redirectUrl;
    private final String scope;
    private final String authUrl;

    public OAuthParams(String clientId, String redirectUrl, String scope, String authUrl) {
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.authUrl = authUrl;
    }

    /**
     * Reads the params an SDK client put into the extras of its login intent; null when the
     * client id is missing.
     */
    public static OAuthParams fromBundle(Bundle extras) {
        // Only the client id is required. A bundle without a redirect, scope or auth url still
        // gives params, and those getters then return null.
        if (extras == null || extras.getString(KEY_CLIENT_ID) == null) {
            return null;
        }
        return new OAuthParams(extras.getString(KEY_CLIENT_ID), extras.getString(KEY_REDIRECT_URL),
                extras.getString(KEY_SCOPE), extras.getString(KEY_AUTH_URL));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CLIENT_ID, clientId);
        bundle.putString(KEY_REDIRECT_URL, redirectUrl);
        bundle.putString(KEY_SCOPE, scope);
        bundle.putString(KEY_AUTH_URL, authUrl);
        return bundle;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
