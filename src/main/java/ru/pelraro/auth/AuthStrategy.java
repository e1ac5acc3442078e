/*
 * Defines the common shape of a login strategy and the steps every strategy shares: building the
 * auth host, running a login command to its end, and mapping the command's final status to a
 * result bundle for the account manager. A concrete strategy builds its request through
 * AuthorizeTask and calls executeAuthCommand. It overrides handleResult to pass the finished
 * command to the visitor, which copies the tokens into the result. The authenticator then adds the
 * auth type and the account type to any result that holds a token.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutionException;

import ru.pelraro.Authenticator.R;
import ru.pelraro.OauthParams;
import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.auth.request.YahooOauth2SendAgentRequest;
import ru.pelraro.auth.request.YandexOauth2SendAgentRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One way of logging an account in. A strategy runs its login requests on the calling thread
 * (the authenticator's) and answers with the bundle the account manager expects: the account and
 * its tokens, an intent of a screen the user has to go through, or an error code.
 */
@LogConfig(logLevel = Level.V, logTag = "AuthStrategy")
public abstract class AuthStrategy {

    private static final Log LOG = Log.getLog(AuthStrategy.class);

    /**
     * Shared with the authenticator. Subclasses call the visit overload that matches their
     * concrete request class from handleResult.
     */
    protected final Authenticator.AuthVisitor visitor;

    public AuthStrategy(Authenticator.AuthVisitor visitor) {
        this.visitor = visitor;
    }

    @NotNull
    public abstract Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException;

    /**
     * The auth server; its host can be changed in the debug settings under the "auth" key. The
     * auth arguments travel with it, so requests can add the device info they carry.
     */
    protected HostProvider createHostProvider(Context context, Bundle authArgs) {
        return new PreferenceHostProvider(context, "auth", R.string.bO, R.string.bN, authArgs);
    }

    /**
     * Runs the login command and turns its outcome into the result bundle.
     */
    protected Bundle executeAuthCommand(Context context, MailAccount account, String password, Command<?, ?> command)
            throws NetworkErrorException {
        // Runs the command to its end; handleAuthCommandResult then reads the outcome through
        // command.getResult().
        AuthorizeTask.execute(command, null);
        return handleAuthCommandResult(context, account, password, command);
    }

    /**
     * A successful command gives the account with its password, and whatever handleResult takes
     * from the command. A command asking for the second step gives the intent of the second step
     * screen. Failures give an error code with the id of the text to show.
     */
    protected Bundle handleAuthCommandResult(Context context, MailAccount account, String password, Command<?, ?> command)
            throws NetworkErrorException {
        // Any status not matched below, such as a plain CommandStatus.ERROR or null, falls through
        // to the connection-failure result.
        Object status = command.getResult();
        Bundle result = new Bundle();
        if (status instanceof CommandStatus.OK) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_PASSWORD, password);
            // The base handleResult adds nothing. A strategy that does not override it therefore
            // never gets a token, and ends in the connection failure below.
            handleResult(command, result);
            // Callers never get an account name and password without a token: a successful status
            // with no token counts as a failed connection.
            if (!result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                LOG.w("Login succeeded without a token");
                return createErrorResult(Authenticator.ERROR_CONNECTION_FAILED, R.string.connection_failed);
            }
        } else if (status instanceof AuthorizeRequest.SECOND_STEP_REQUIRED) {
            Bundle secondStep = new Bundle();
            secondStep.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            // The second-step data travels nested in the login intent, under
            // "login_extra_second_step", with the server's URL under "extra_url". The cast needs
            // the status data to be a String.
            secondStep.putString("extra_url", (String) ((AuthorizeRequest.SECOND_STEP_REQUIRED<?>) status).getData());
            result.putParcelable(AccountManager.KEY_INTENT, Authenticator.createLoginIntent(context.getPackageName())
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra("login_extra_second_step", secondStep));
        } else if (status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN) {
            return createErrorResult(Authenticator.ERROR_INVALID_CREDENTIALS, R.string.invalid_login_error);
        } else if (status instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            return createErrorResult(Authenticator.ERROR_RETRY_LIMIT_EXCEEDED, R.string.retry_limit_exceeded);
        } else if (status instanceof CommandStatus.CANCELLED) {
            // A cancelled command reports the account manager's own cancel code.
            // AuthorizeTask.execute also produces this status when it is interrupted.
            return createErrorResult(AccountManager.ERROR_CODE_CANCELED, R.string.connection_failed);
        } else {
            return createErrorResult(Authenticator.ERROR_CONNECTION_FAILED, R.string.connection_failed);
        }
        return result;
    }

    /**
     * Called with every login command that succeeded; the strategies pass the command to the
     * visitor, which takes the command's tokens into the result.
     */
    public void handleResult(Command<?, ?> command, Bundle result) {
    }

    /**
     * The message is stored as a string resource id with putInt, not as text, so readers must
     * resolve it themselves.
     */
    protected static Bundle createErrorResult(int errorCode, int errorMessage) {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        result.putInt(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
        return result;
    }

    /**
     * Builds and runs the login commands of the strategies.
     */
    protected static final class AuthorizeTask {

        /**
         * Only static members; the class is never instantiated.
         */
        private AuthorizeTask() {
        }

        /**
         * Runs the command to its end on the calling thread's behalf and gives its status; a
         * command that threw gives an error status holding the exception.
         */
        static CommandStatus<?> execute(Command<?, ?> command, Bundle authArgs) {
            try {
                // get() blocks the calling thread until the command's future completes.
                Object result = command.execute(ExecutorSelectors.defaultSelector()).get();
                if (result instanceof CommandStatus) {
                    return (CommandStatus<?>) result;
                }
                // A result of any other type becomes a bare ERROR status without a cause.
                return new CommandStatus.ERROR<>();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers further up still see the interruption,
                // and the command is cancelled because nobody is waiting for it any more.
                Thread.currentThread().interrupt();
                command.cancel();
                return new CommandStatus.CANCELLED<>();
            } catch (ExecutionException e) {
                LOG.e("Auth command failed", e);
                return new CommandStatus.ERROR<>(e);
            }
        }

        /**
         * The Google login: the code the sign-in screen got is handed to the own server, which
         * answers with the session of the account.
         */
        static Command<?, ?> create(Context context, HostProvider hostProvider, String requestString,
                                    OauthParams oauthParams, Bundle options) {
            // The redirect URI comes from the provider's OAuth params. The account name comes from
            // the options and is null when they lack it.
            return new GoogleOauth2SendAgentRequest(context, hostProvider, requestString, oauthParams.getRedirectUri(),
                    options.getString(AccountManager.KEY_ACCOUNT_NAME));
        }

        /**
         * The Outlook login of the given account.
         */
        static Command<?, ?> create(Context context, String login, HostProvider hostProvider, String requestString,
                                    OauthParams oauthParams, Bundle options) {
            // This overload differs from the Google one only by its leading login argument, and
            // callers pick between the two by that argument.
            return new OutlookOauthSendAgentRequest(context, hostProvider, requestString, login);
        }

        /**
         * The Yahoo and Yandex requests pass the provider's client id where the Google one passes
         * the redirect URI.
         */
        static Command<?, ?> createYahooRequest(Context context, HostProvider hostProvider, String requestString,
                                                OauthParams oauthParams, Bundle options) {
            return new YahooOauth2SendAgentRequest(context, hostProvider, requestString, oauthParams.getClientId(),
                    options.getString(AccountManager.KEY_ACCOUNT_NAME));
        }

        static Command<?, ?> createYandexRequest(Context context, HostProvider hostProvider, String requestString,
                                                 OauthParams oauthParams, Bundle options) {
            return new YandexOauth2SendAgentRequest(context, hostProvider, requestString, oauthParams.getClientId(),
                    options.getString(AccountManager.KEY_ACCOUNT_NAME));
        }
    }
}
