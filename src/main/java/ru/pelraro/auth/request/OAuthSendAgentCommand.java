/*
 * Posts the agent string as a form field. onPostExecuteRequest first reads the session with
 * getAuthResult, then reads the email field of the same JSON body, and wraps both in a
 * ProviderAccountResult. Callers receive an AuthorizeResult and must check for
 * ProviderAccountResult to get the address.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Hands the code or token an external OAuth provider gave to the own server, which links the
 * provider's mailbox and answers with the session of the account and its address ("email").
 */
@UrlPath(paths = {"cgi-bin", "oauth2_agent"})
public class OAuthSendAgentCommand extends AuthorizeRequestCommand<OAuthSendAgentCommand.Params, AuthorizeResult> {

    public OAuthSendAgentCommand(Context context, HostProvider hostProvider, String agent) {
        super(context, new Params(agent), hostProvider);
    }

    @NonNull
    @Override
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The session is read before email, so a body without email fails the command even though
        // a session was present.
        AuthorizeResult session = getAuthResult(response);
        try {
            return new ProviderAccountResult(session, new JSONObject(response.getText()).getString("email"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * The session of the provider's mailbox, with the address the account is named by.
     */
    public static class ProviderAccountResult implements AuthorizeResult {
        private final AuthorizeResult session;
        private final String email;

        /**
         * Package-private: only this command builds it.
         */
        ProviderAccountResult(AuthorizeResult session, String email) {
            this.session = session;
            this.email = email;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public <T> T accept(AuthorizeResultVisitor<T> visitor) {
            // Visitors see only the wrapped session, so code that visits the result handles it
            // like any other session; the email is reached only through getEmail.
            return session.accept(visitor);
        }
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "agent")
        private final String mAgent;

        public Params(String agent) {
            mAgent = agent;
        }
    }
}
