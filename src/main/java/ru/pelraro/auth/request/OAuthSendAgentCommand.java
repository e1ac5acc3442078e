package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Hands the code or token an external OAuth provider gave to the own server, which links the
 * provider's mailbox and answers with the session of the account.
 */
@UrlPath(paths = {"cgi-bin", "oauth2_agent"})
public class OAuthSendAgentCommand extends AuthorizeRequestCommand<OAuthSendAgentCommand.Params, AuthorizeResult> {

    public OAuthSendAgentCommand(Context context, HostProvider hostProvider, String agent) {
        super(context, new Params(agent), hostProvider);
    }

    @NonNull
    @Override
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return getAuthResult(response);
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "agent")
        private final String mAgent;

        public Params(String agent) {
            mAgent = agent;
        }
    }
}
