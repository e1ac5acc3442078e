/*
 * Google variant of OAuthSendAgentRequest that passes context, host provider, login, agent URI and
 * password unchanged to the base class, adding only verbose logging under its own tag.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.HostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleOauth2SendAgentRequest")
public class GoogleOauth2SendAgentRequest extends OAuthSendAgentRequest {
    public GoogleOauth2SendAgentRequest(Context ctx, HostProvider hostProvider, String login, String agentUri, String password) {
        super(ctx, hostProvider, login, agentUri, password);
    }
}
