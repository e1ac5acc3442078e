/*
 * Holds the "oauth2_*" arguments and derives both ends of the authorization code flow from them.
 * buildAuthorizationUrl makes the page address, isRedirect spots the end of the flow, and getCode
 * and getError read its outcome.
 */
package ru.pelraro.auth.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;

/**
 * The OAuth2 authorization code flow of a provider's sign-in page, from the "oauth2_*" values the
 * auth strategies put into the login intent: the page to open, and the code or error in the
 * redirect the page ends with.
 */
public class OAuth2Helper {

    private final Bundle params;

    public OAuth2Helper(Bundle params) {
        this.params = params;
    }

    /**
     * The authorization code is kept out of the logs.
     */
    public static FilteringStrategy.Constraint getConstraints() {
        return Constraints.newParamNamedConstraint(Formats.newUrlFormat("code"));
    }

    public String buildAuthorizationUrl() {
        // The parameters are added to any query the auth url already has, and Uri.Builder encodes
        // each value. client_id, redirect_uri and response_type=code are always added; scope and
        // login_hint are added only when set and non-empty.
        Uri.Builder builder = Uri.parse(params.getString("oauth2_auth_url")).buildUpon()
                .appendQueryParameter("client_id", params.getString("oauth2_client_id"))
                .appendQueryParameter("redirect_uri", params.getString("oauth2_redirect_uri"))
                .appendQueryParameter("response_type", "code");
        String scope = params.getString("oauth2_scope");
        if (!TextUtils.isEmpty(scope)) {
            builder.appendQueryParameter("scope", scope);
        }
        String loginHint = getLoginHint();
        if (!TextUtils.isEmpty(loginHint)) {
            builder.appendQueryParameter("login_hint", loginHint);
        }
        return builder.build().toString();
    }

    public boolean isRedirect(String url) {
        String redirectUri = params.getString("oauth2_redirect_uri");
        // This is a prefix match, so a redirect with a query or a longer path still counts. With
        // no redirect uri configured, no url is ever treated as the redirect.
        return !TextUtils.isEmpty(redirectUri) && url != null && url.startsWith(redirectUri);
    }

    @Nullable
    public String getCode(String redirectUrl) {
        // Null when the redirect has no code parameter, which is how a denied or failed sign-in is
        // told apart.
        return Uri.parse(redirectUrl).getQueryParameter("code");
    }

    @Nullable
    public String getError(String redirectUrl) {
        return Uri.parse(redirectUrl).getQueryParameter("error");
    }

    @Nullable
    public String getLoginHint() {
        return params.getString("oauth2_login_hint");
    }
}
