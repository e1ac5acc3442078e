/*
 * Wraps an OAuthSendAgentCommand, built from the context, host provider and login, in an
 * AuthorizeRequest, so the command runs through the shared authorization request flow.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.HostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "OAuthSendAgentRequest")
public class OAuthSendAgentRequest extends AuthorizeRequest<OAuthSendAgentCommand> {

    public OAuthSendAgentRequest(Context context, HostProvider hostProvider, String login, String password, String serverId) {
        super(context, new OAuthSendAgentCommand(context, hostProvider, login));
    }
}
