/*
 * Base of the authorized requests to the mail server. onExecute refuses to run offline unless the
 * subclass allows it; the auth hooks prepareAuthConnection and appendAuthQueryParams each call
 * resolveSession, so the account manager is read anew every time either runs. getServerApi builds
 * a MailServerApi that picks the host key, the response processor and the status-parsing delegate.
 * Missing tokens or refused authorization lead to a NoAuthInfo holding a
 * SessionRefreshCommandCreator, whose command renews the same token types. Token types, session
 * shape, host and parser are each derived from separate calls to getAuthorizationApiType, so they
 * only agree when it returns the same value every time.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.PlatformInfoImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NetworkTrafficListener;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.SessionSetter;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.analytics.SessionTracker;

/**
 * A request to the mail server, made for the account its params name (a ServerCommandBaseParams
 * login; params without one make an anonymous request).
 * <p>
 * getAuthorizationApiType picks the API and its authorization: the old API (LEGACY_MPOP) answers
 * ["AjaxResponse", status, ...] arrays and is authorized by the Mpop cookie; the api/v1 API answers
 * {"status": .., "body": ..} and is authorized by the OAuth access token in the query (TORNADO,
 * the default) or by the Mpop cookie with the "token" query parameter (TORNADO_MPOP). The session
 * is read from the account manager for every request; a missing one ends the request with
 * BAD_SESSION, and both BAD_SESSION and NO_AUTH carry a NoAuthInfo whose command gets the account
 * a fresh session.
 * <p>
 * Hosts: the old API is under the host provider key "mail_api", api/v1 under "new_mail_api".
 */
@LogConfig(logLevel = Level.D, logTag = "ServerCommandBase")
public abstract class ServerCommandBase<P, T> extends NetworkCommandWithSession<P, T> {

    private static final Log LOG = Log.getLog(ServerCommandBase.class);

    /**
     * Token types of the account manager: the Mpop cookie, the api/v1 token that goes with it and
     * the OAuth access token.
     */
    static final String TOKEN_TYPE_MPOP_COOKIE = "ru.pelraro";
    /**
     * Used only in TORNADO_MPOP, together with the cookie, where it becomes the "token" query
     * parameter.
     */
    static final String TOKEN_TYPE_MPOP_TOKEN = "ru.pelraro.mpop.token";
    static final String TOKEN_TYPE_ACCESS = "ru.pelraro.oauth2.access";

    /**
     * Query parameter names: access_token carries the OAuth token in TORNADO, and token carries
     * the Mpop token in TORNADO_MPOP.
     */
    static final String PARAM_ACCESS_TOKEN = "access_token";
    static final String PARAM_TOKEN = "token";

    /**
     * MailServerApi uses HOST_KEY_LEGACY only for LEGACY_MPOP. Every other type uses
     * HOST_KEY_TORNADO, plus the default scheme and host resources.
     */
    static final String HOST_KEY_LEGACY = "mail_api";
    static final String HOST_KEY_TORNADO = "new_mail_api";

    /**
     * Created on the first getTrafficListener call and reused for the rest of this command's life.
     */
    @Nullable
    private NetworkTrafficListener trafficListener;

    public ServerCommandBase(Context context, P params) {
        super(context, params);
    }

    public ServerCommandBase(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    /**
     * Overriding this changes the token types read, the session shape, the host, the response
     * processor and the status parser all at once. It is called separately for each of them.
     */
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO;
    }

    /**
     * A raw request is sent to its url as it is: the session goes only into the headers.
     */
    protected boolean isRawRequest() {
        return false;
    }

    /**
     * Whether the request is tried while the device has no connection; others then end at once
     * with ERROR_RETRY_LIMIT_EXCEEDED.
     */
    protected boolean isOfflineEnabled() {
        return false;
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        // Checked before super.onExecute, so nothing of the base execution runs while offline. The
        // status is returned, not thrown.
        if (!isOfflineEnabled() && !NetworkUtils.hasInternet(getContext())) {
            LOG.w("No connection, " + getClass().getSimpleName() + " is not sent");
            return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>();
        }
        return super.onExecute(selector);
    }

    @Override
    protected ServerApi getServerApi() {
        // A new MailServerApi is built on each call and fixed to the type read at that moment.
        return new MailServerApi(getAuthorizationApiType());
    }

    @Nullable
    @Override
    protected NetworkTrafficListener getTrafficListener() {
        // Built through the overridable createTrafficListener, so a subclass can supply its own
        // DefaultTrafficListener subtype.
        if (trafficListener == null) {
            trafficListener = createTrafficListener(getContext());
        }
        return trafficListener;
    }

    @NonNull
    protected DefaultTrafficListener createTrafficListener(Context context) {
        return new DefaultTrafficListener(context);
    }

    @NonNull
    @Override
    protected AuthCommandCreator createAuthCommandCreator() {
        // The creator's name is the enum constant's name, for example "TORNADO". Its token types
        // are the same list resolveSession checks, so a refresh renews exactly the tokens whose
        // absence can fail the request.
        MailAuthorizationApiType type = getAuthorizationApiType();
        return new SessionRefreshCommandCreator(type.name(), getAccountType(), getTokenTypes(type));
    }

    /**
     * Reads the session of the account now; without one this throws BadSessionException.
     */
    @Override
    public void authorize() {
        // The returned session is dropped; the call runs only for setSession and for the exception
        // thrown when a token is missing.
        resolveSession();
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
        // Null only for an anonymous request, which then gets no session on the service.
        SessionSetter session = resolveSession();
        if (session != null) {
            // For TORNADO the QueryParamSession has no base, so nothing is set here and the access
            // token goes only into the url.
            session.applyToService(service);
        }
    }

    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
        // For TORNADO, whose session has no service part, a raw request therefore goes out with no
        // session at all.
        if (!isRawRequest()) {
            addParams(builder);
        }
    }

    /**
     * Adds the session parameters of the account to the url.
     */
    protected void addParams(Uri.Builder builder) {
        // Reads the account manager again instead of reusing the session that
        // prepareAuthConnection resolved.
        SessionSetter session = resolveSession();
        if (session != null) {
            session.applyToUrl(builder);
        }
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        return new NoAuthInfo(findLogin(), getAuthCommandCreator(), getSession());
    }

    @Nullable
    private String findLogin() {
        P params = getParams();
        // Params of any type other than ServerCommandBaseParams or its subclasses give null, which
        // makes the request anonymous.
        return params instanceof ServerCommandBaseParams ? ((ServerCommandBaseParams) params).getLogin() : null;
    }

    @Nullable
    private FolderState findFolderState() {
        P params = getParams();
        // Without a folder state, onFolderAccessDenied falls back to a plain ERROR.
        return params instanceof ServerCommandBaseParams ? ((ServerCommandBaseParams) params).getFolderState() : null;
    }

    private String getAccountType() {
        // Looked up in the locator on every call, so AccountManagerSettings must be registered
        // there before any request runs.
        return Locator.from(getContext()).locate(AccountManagerSettings.class).getAccountType();
    }

    /**
     * Order matters. resolveSession takes tokens[0] as the cookie or access token and, for
     * TORNADO_MPOP, tokens[1] as the query token. The default branch makes any value not listed
     * behave as LEGACY_MPOP.
     */
    private static String[] getTokenTypes(MailAuthorizationApiType type) {
        switch (type) {
            case TORNADO:
                return new String[]{TOKEN_TYPE_ACCESS};
            case TORNADO_MPOP:
                return new String[]{TOKEN_TYPE_MPOP_COOKIE, TOKEN_TYPE_MPOP_TOKEN};
            case LEGACY_MPOP:
            default:
                return new String[]{TOKEN_TYPE_MPOP_COOKIE};
        }
    }

    /**
     * The session of the account the params name, or null for an anonymous request.
     */
    @Nullable
    private SessionSetter resolveSession() throws BadSessionException {
        String login = findLogin();
        if (login == null) {
            return null;
        }
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());
        Account account = new Account(login, getAccountType());
        MailAuthorizationApiType type = getAuthorizationApiType();
        String[] tokenTypes = getTokenTypes(type);
        String[] tokens = new String[tokenTypes.length];
        // Tokens are read in getTokenTypes order. The first null or empty one stops the loop, so a
        // TORNADO_MPOP account holding only the cookie fails on the Mpop token type.
        for (int i = 0; i < tokenTypes.length; i++) {
            tokens[i] = accountManager.peekAuthToken(account, tokenTypes[i]);
            if (TextUtils.isEmpty(tokens[i])) {
                // The stored session is cleared before getNoAuthInfo is built, since that info
                // reads it back through getSession.
                setSession(null);
                throw new BadSessionException("No " + tokenTypes[i] + " session for the account", getNoAuthInfo());
            }
        }
        // setSession always gets tokens[0]: the cookie in both Mpop types and the access token in
        // TORNADO.
        switch (type) {
            case TORNADO:
                setSession(tokens[0]);
                return new QueryParamSession(PARAM_ACCESS_TOKEN, tokens[0], null);
            case TORNADO_MPOP:
                setSession(tokens[0]);
                // Example for TORNADO_MPOP: tokens [cookie, mpopToken] put "token=mpopToken" on
                // the url and then apply the LegacyMpopSession built from the cookie as the base.
                return new QueryParamSession(PARAM_TOKEN, tokens[1], new LegacyMpopSession(tokens[0]));
            case LEGACY_MPOP:
            default:
                setSession(tokens[0]);
                return new LegacyMpopSession(tokens[0]);
        }
    }

    private ServerCommandBaseDelegate createDefaultDelegate(MailAuthorizationApiType type) {
        // Every type but LEGACY_MPOP parses the api/v1 object form.
        return type == MailAuthorizationApiType.LEGACY_MPOP ? new LegacyDelegate() : new TornadoDelegate();
    }

    /**
     * Delegate of the mail requests: a folder that is not opened is reported as
     * FOLDER_ACCESS_DENIED of the current folder of the params' folder state.
     */
    public abstract class ServerCommandBaseDelegate extends NetworkCommandBaseDelegate {

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            FolderState folderState = findFolderState();
            if (folderState == null) {
                return new CommandStatus.ERROR<>();
            }
            // The folder currently held by the params' FolderState is marked through
            // markAccessDenied, and the same id goes into the status.
            long folderId = folderState.getFolderId();
            folderState.markAccessDenied(folderId);
            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
        }
    }

    /**
     * The api/v1 answer {"status": 200, "body": ...}: the status is the number in "status", or
     * "-1" for a text that is not such an object.
     */
    public class TornadoDelegate extends ServerCommandBaseDelegate {

        @Override
        protected String getResponseStatusImpl(String text) {
            try {
                // Example: {"status":403,"body":"x"} gives "403". A missing or non-integer status
                // also throws and gives "-1". TornadoResponseProcessor.handleHttpStatus sends that
                // negative value to onError.
                return String.valueOf(new JSONObject(text).getInt("status"));
            } catch (JSONException e) {
                return "-1";
            }
        }
    }

    /**
     * The old API answer ["AjaxResponse", "OK", ...]: the status is its second element, or an
     * empty string for a text that is not such an array.
     */
    public class LegacyDelegate extends ServerCommandBaseDelegate {

        @Override
        protected String getResponseStatusImpl(String text) {
            try {
                // Example: ["AjaxResponse","OK",{}] gives "OK". An array with fewer than two
                // elements also throws and gives "".
                return new JSONArray(text).getString(1);
            } catch (JSONException e) {
                return "";
            }
        }
    }

    /**
     * Picks host, response processor and delegate of the API the request goes to.
     */
    private class MailServerApi implements ServerApi<ServerCommandBase<P, T>> {

        /**
         * Fixed at construction, so the host, processor and delegate of one MailServerApi always
         * agree with each other.
         */
        private final MailAuthorizationApiType type;

        MailServerApi(MailAuthorizationApiType type) {
            this.type = type;
        }

        @Override
        public HostProvider getHostProvider(Context context) {
            // The api/v1 provider also gets the default scheme and host string resources; the
            // legacy provider gets only its key.
            PlatformInfo platformInfo = new PlatformInfoImpl(context);
            if (type == MailAuthorizationApiType.LEGACY_MPOP) {
                return new MailHostProvider(context, HOST_KEY_LEGACY, platformInfo);
            }
            return new MailHostProvider(context, HOST_KEY_TORNADO, R.string.new_mail_api_defualt_scheme,
                    R.string.new_mail_api_default_host, platformInfo);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response response,
                                                         NetworkCommand.NetworkCommandBaseDelegate delegate) {
            if (type == MailAuthorizationApiType.LEGACY_MPOP) {
                return new LegacyResponseProcessor(response, delegate);
            }
            return new TornadoResponseProcessor(response, delegate);
        }

        @Override
        public NetworkCommand.NetworkCommandBaseDelegate createDelegate(ServerCommandBase<P, T> command) {
            // Calls back into the owning command, because its inner delegate classes need that
            // command's params to reach the folder state.
            return command.createDefaultDelegate(type);
        }
    }

    /**
     * Counts the traffic of the mail requests in the session statistics: what is received and,
     * through onTraffic, what is sent.
     */
    public static class DefaultTrafficListener implements NetworkTrafficListener {

        private final SessionTracker sessionTracker;
        private final TrafficCounter trafficCounter;

        public DefaultTrafficListener(Context context) {
            sessionTracker = SessionTracker.getInstance(context);
            // Bytes added through this counter go to the send-bytes statistic (addApiTxSendBytes),
            // kept apart from the sent bytes that onTraffic counts.
            trafficCounter = new TrafficCounter() {
                @Override
                public void addTraffic(long bytes) {
                    sessionTracker.addApiTxSendBytes(bytes);
                }
            };
        }

        @Override
        public void onTrafficSent(long bytes) {
            // Goes through onTraffic, so a subclass overriding onTraffic changes where all sent
            // bytes are counted.
            onTraffic(bytes);
        }

        @Override
        public void onTrafficReceived(long bytes) {
            sessionTracker.addApiRxBytes(bytes);
        }

        /**
         * Bytes sent by the request; counted as api traffic unless overridden.
         */
        public void onTraffic(long data) {
            sessionTracker.addApiTxBytes(data);
        }

        /**
         * The counter of the traffic spent on sending mail.
         */
        protected TrafficCounter getTrafficCounter() {
            return trafficCounter;
        }
    }

    /**
     * Receives byte counts. DefaultTrafficListener's counter adds them to the session tracker's
     * send-bytes statistic.
     */
    public interface TrafficCounter {
        void addTraffic(long bytes);
    }

    /**
     * A session sent as a query parameter, on top of another (header) session if there is one.
     */
    private static class QueryParamSession implements SessionSetter {

        /**
         * name and value form one query parameter. base, when set, adds its own url and service
         * parts after it.
         */
        private final String name;
        private final String value;
        @Nullable
        private final SessionSetter base;

        QueryParamSession(String name, String value, @Nullable SessionSetter base) {
            this.name = name;
            this.value = value;
            this.base = base;
        }

        @Override
        public void applyToUrl(Uri.Builder urlBuilder) {
            // The own parameter is appended before the base's, so in TORNADO_MPOP "token" comes
            // before whatever the Mpop session adds to the url.
            urlBuilder.appendQueryParameter(name, value);
            if (base != null) {
                base.applyToUrl(urlBuilder);
            }
        }

        @Override
        public void applyToService(NetworkService service) {
            // Sets nothing on the service by itself; only a base session does.
            if (base != null) {
                base.applyToService(service);
            }
        }
    }

    /**
     * Gets the account new tokens of the given types from the account manager, dropping the ones
     * it holds; the account authenticator of the app does the actual authorization.
     */
    private static class SessionRefreshCommandCreator implements AuthCommandCreator {

        /**
         * name is the API type's enum name, and tokenTypes is the list getTokenTypes gives for
         * that type.
         */
        private final String name;
        private final String accountType;
        private final String[] tokenTypes;

        SessionRefreshCommandCreator(String name, String accountType, String[] tokenTypes) {
            this.name = name;
            this.accountType = accountType;
            this.tokenTypes = tokenTypes;
        }

        @Override
        public Command<?, CommandStatus<?>> createCommand(Context context, String login) {
            // Passes itself as the creator, so a failed refresh reports a NoAuthInfo that can
            // create the same refresh again.
            return new SessionRefreshCommand(context, new SessionRefreshCommand.Params(login, accountType, tokenTypes), this);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    @LogConfig(logLevel = Level.D, logTag = "SessionRefreshCommand")
    private static class SessionRefreshCommand extends Command<SessionRefreshCommand.Params, CommandStatus<?>> {

        private static final Log LOG = Log.getLog(SessionRefreshCommand.class);

        private final Context context;
        private final AuthCommandCreator creator;

        SessionRefreshCommand(Context context, Params params, AuthCommandCreator creator) {
            super(params);
            this.context = context;
            this.creator = creator;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // Runs on the executor registered as "IPC", because getResult below waits for the
            // account manager's answer.
            return selector.getExecutor("IPC");
        }

        @Override
        protected CommandStatus<?> onExecute(ExecutorSelector selector) {
            Params params = getParams();
            AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
            Account account = new Account(params.login, params.accountType);
            // Types are renewed in turn. The first failure returns at once and leaves later types
            // untouched, so OK follows only when every type got a non-empty token.
            for (String tokenType : params.tokenTypes) {
                String oldToken = accountManager.peekAuthToken(account, tokenType);
                // The held token is invalidated first, so the account manager does not hand the
                // same token back. A null old token means there is nothing to drop.
                if (oldToken != null) {
                    accountManager.invalidateAuthToken(params.accountType, oldToken);
                }
                try {
                    // The new token is not kept here; only its presence under KEY_AUTHTOKEN is
                    // checked.
                    Bundle result = accountManager.getAuthTokenNotifying(account, tokenType, null, false, null, null).getResult();
                    if (result == null || TextUtils.isEmpty(result.getString(AccountManager.KEY_AUTHTOKEN))) {
                        LOG.w("No " + tokenType + " given for the account");
                        // The creator goes along again with a null session, so the caller can
                        // start this refresh later.
                        return new NetworkCommandStatus.NO_AUTH<>(new NoAuthInfo(params.login, creator, null));
                    }
                } catch (OperationCanceledException e) {
                    LOG.w("Authorization cancelled", e);
                    return new NetworkCommandStatus.AUTH_CANCELLED<>();
                } catch (AuthenticatorException e) {
                    LOG.w("Authorization failed", e);
                    return new NetworkCommandStatus.NO_AUTH<>(new NoAuthInfo(params.login, creator, null));
                } catch (IOException e) {
                    LOG.w("Authorization failed on the network", e);
                    // Network failures carry the exception and are reported apart from refused
                    // authorization, which gives NO_AUTH.
                    return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>(e);
                }
            }
            return new CommandStatus.OK<>();
        }

        /**
         * Value equality over login, account type and token types, with the arrays compared
         * element by element. Two refreshes for the same account and tokens therefore compare
         * equal.
         */
        static final class Params {
            private final String login;
            private final String accountType;
            private final String[] tokenTypes;

            Params(String login, String accountType, String[] tokenTypes) {
                this.login = login;
                this.accountType = accountType;
                this.tokenTypes = tokenTypes;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                Params that = (Params) o;
                return TextUtils.equals(login, that.login) && TextUtils.equals(accountType, that.accountType)
                        && Arrays.equals(tokenTypes, that.tokenTypes);
            }

            @Override
            public int hashCode() {
                // Uses the same fields as equals, and Arrays.hashCode keeps equal token arrays at
                // equal hashes.
                int result = login != null ? login.hashCode() : 0;
                result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
                result = 31 * result + Arrays.hashCode(tokenTypes);
                return result;
            }
        }
    }
}
