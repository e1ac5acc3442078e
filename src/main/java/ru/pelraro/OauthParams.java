/*
 * Carries one OAuth2 client's settings as six final strings that are set once in the constructor
 * and only read afterwards. The getters hand the values back unchanged.
 */
package ru.pelraro;

/**
 * The settings of one OAuth2 client: its id and secret, the redirect uri it registered, the
 * provider's authorization and token endpoints, and the scope it asks for.
 */
public class OauthParams {

    private final String clientId;
    private final String secretId;
    private final String redirectUri;
    private final String authUrl;
    private final String tokenUrl;
    private final String scope;

    /**
     * The values are stored as given, with no checks, so a null argument comes back as null from
     * its getter.
     */
    public OauthParams(String clientId, String secretId, String redirectUri, String authUrl, String tokenUrl, String scope) {
        this.clientId = clientId;
        this.secretId = secretId;
        this.redirectUri = redirectUri;
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.scope = scope;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        // The secret is left out, so the params can be logged.
        return "OauthParams{clientId='" + clientId + "', redirectUri='" + redirectUri + "', authUrl='" + authUrl
                + "', tokenUrl='" + tokenUrl + "', scope='" + scope + "'}";
    }
}
