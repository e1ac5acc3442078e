/*
 * Passes the agent, session id and email unchanged to its parent request, and adds only its own
 * log tag at verbose level.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.HostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "YandexOauth2SendAgentRequest", logLevel = Level.V)
public class YandexOauth2SendAgentRequest extends OAuthSendAgentRequest {

    public YandexOauth2SendAgentRequest(Context context, HostProvider hostProvider, String agent, String sessionId, String email) {
        super(context, hostProvider, agent, sessionId, email);
    }
}
