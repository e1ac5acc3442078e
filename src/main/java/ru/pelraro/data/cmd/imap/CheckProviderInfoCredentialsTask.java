/*
 * Checks in the background whether a login and password can reach a mail provider over IMAP, and
 * hands the outcome to the completion callback as a Bundle. The check makes two blocking command
 * runs on the RequestArbiter. SelectImapProviderCmd finds the provider info for the login. Then,
 * unless the login's domain is an OAuth domain, ImapProgressLoginCmd tries the login and reports
 * progress to this task's observers. The provider info JSON found along the way is kept in a
 * field. deliverResult later adds it to the bundle along with the credentials, auth type and extra
 * data.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.OnAuthorizeComplete;
import ru.pelraro.auth.ProgressAsyncTask;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.auth.BaseAuthDelegate;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

public class CheckProviderInfoCredentialsTask extends ProgressAsyncTask {

    private final Context context;
    private final String login;
    private final String password;

    private final RequestArbiter arbiter;

    @Nullable
    private final Bundle extraData;
    /**
     * Written during the background check and read in deliverResult. It stays null when no
     * provider with IMAP endpoints is found, or when an error happens before that point.
     */
    @Nullable
    private String providerInfoKey;
    private final Authenticator.Type authType;

    public CheckProviderInfoCredentialsTask(Context context, Authenticator.Type authType, String login, String password, OnAuthorizeComplete onAuthorizeComplete, @Nullable Bundle extraData) {
        super(onAuthorizeComplete);
        this.context = context;
        this.authType = authType;
        // The arbiter comes from the context as given, and both commands of the check run on it.
        this.arbiter = Locator.locate(context, RequestArbiter.class);
        this.login = login;
        this.password = password;
        this.extraData = extraData;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are cast to String[] but buildResultBundle does not use them.
        return buildResultBundle((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bundle) result);
    }

    /**
     * The bundle holds only the check result code and the login. deliverResult adds the remaining
     * keys.
     */
    protected Bundle buildResultBundle(String... params) {

        String checkResult = resolveCheckResult();
        Bundle bundle = new Bundle();
        bundle.putString("extra_check_result", checkResult);
        bundle.putString("extra_account_requested_auth", login);
        return bundle;
    }

    private String resolveCheckResult() {
        try {
            // The configuration repository is looked up through the application context, while the
            // arbiter is looked up through the context itself.
            ConfigurationRepository configurationRepository = Locator.from(context.getApplicationContext()).locate(ConfigurationRepository.class);
            return checkProvider(ResolveDelegates.createPredefined(context, configurationRepository, authType, password));
        } catch (InterruptedException e) {
            // An interrupted wait for a command result is reported as the same generic error code
            // as a failed command.
            return "check_result_error";
        } catch (ExecutionException e) {
            // A failure inside a command is reported as an ordinary check error as well.
            return "check_result_error";
        }
    }

    private String checkProvider(CredentialsResolveDelegate delegate) throws ExecutionException, InterruptedException {
        SelectImapProviderCmd selectImapProviderCmd = new SelectImapProviderCmd(delegate, login);
        // get() blocks until the command finishes. Any status other than CommandStatus.OK counts
        // as credentials not found.
        Object result = selectImapProviderCmd.execute(arbiter).get();
        if (!(result instanceof CommandStatus.OK)) {
            return "check_result_not_found_credentials";
        }

        SerializableProviderInfo resultProviderInfo = ((CommandStatus.OK<SerializableProviderInfo>) result).getData();
        // A provider with no IMAP endpoints is treated the same as no provider at all.
        if (resultProviderInfo.getImapEndpoints().isEmpty()) {
            return "check_result_not_found_credentials";
        }
        // The key is saved before the OAuth check, so an OAuth-domain result still delivers the
        // provider info.
        providerInfoKey = resultProviderInfo.getJson();
        // For an OAuth domain no password login is attempted, and the caller receives
        // "check_result_oauth_domain" instead.
        if (BaseAuthDelegate.isOAuthDomain(login)) {
            return "check_result_oauth_domain";
        }
        return loginWithProvider(delegate, resultProviderInfo);
    }

    private String loginWithProvider(CredentialsResolveDelegate delegate, ProviderInfo providerInfo) throws ExecutionException, InterruptedException {
        ImapProgressLoginCmd imapProgressLoginCmd
                = new ImapProgressLoginCmd(delegate, new ResolveCredentialsCommand(login, delegate, providerInfo));

        // The task's own observers are passed on, so login progress reaches the same listeners as
        // the task.
        imapProgressLoginCmd.addObservers(getObservers());
        Object result = imapProgressLoginCmd.execute(arbiter).get();
        // The login command's status data must be a String, and that String is returned as the
        // check result code. Any other result type or data type yields "check_result_error".
        if (result instanceof CommandStatus) {
            CommandStatus progressCommandStatus = (CommandStatus) result;
            if (progressCommandStatus.getData() instanceof String) {
                return (String) progressCommandStatus.getData();
            }
        }
        return "check_result_error";
    }

    @Override
    protected void deliverResult(Bundle result) {
        // The provider info key and the extra bundle may be null here. For example,
        // providerInfoKey stays null when the provider lookup failed.
        result.putString("authAccount", login);
        result.putString("password", password);
        result.putString("type", authType.toString());
        result.putString("key_provider_info", providerInfoKey);
        result.putBundle("extra_bundle_data", extraData);
        super.deliverResult(result);
    }

}
