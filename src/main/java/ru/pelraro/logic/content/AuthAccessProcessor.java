/*
 * Resolves authentication failures for an access request in a mail activity. onAuthAccessDenied
 * queues the access callback, then starts the add-account flow when there is no profile, or, for
 * an existing profile, notifies logout observers, clears its password and requests a token through
 * the account manager UI. Both flows report back through an AuthCallback: a received account
 * retries access, while failure or cancellation cancels access and finishes the host activity.
 * Each flow holds a pending-callback field that blocks a second start until the first reports
 * back.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.sync.AccountManagerCallbackHandler;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AuthAccessProcessor")
public class AuthAccessProcessor extends AccessProcessor<AuthAccessProcessor.Host> {

    /**
     * Each outcome first lets the subclass clear its pending-callback field, so a new flow can
     * start, then retries or cancels access; the received profile id is not used.
     */
    private abstract class AuthCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            new AccountManagerCallbackHandler(future) {
                @Override
                public void onAccountReceived(String profileId) {
                    AuthCallback.this.onCallbackFinished();
                    AuthAccessProcessor.this.retryAccess();
                }

                @Override
                public void onFailure() {
                    AuthCallback.this.onCallbackFinished();
                    AuthAccessProcessor.this.cancelAccess();
                }

                @Override
                public void onCancelled() {
                    AuthCallback.this.onCallbackFinished();
                    AuthAccessProcessor.this.cancelAccess();
                }
            };
        }

        abstract void onCallbackFinished();
    }

    private class UpdateCredentialsCallback extends AuthCallback {

        @Override
        void onCallbackFinished() {
            updateCredentialsCallback = null;
        }
    }

    private class BundleAccountManagerCallback extends AuthCallback {

        @Override
        void onCallbackFinished() {
            bundleCallback = null;
        }
    }

    /**
     * Receives the profile's login as its first argument and the host activity, before credentials
     * are re-requested.
     */
    public interface LogoutObserver {
        void logout(String profileDebugData, Context context);
    }

    public static interface Host {
        AccountManagerWrapper getAccountManager();

        boolean isFinishing();

        BaseMailActivity getMailActivity();

        boolean isActivityResumed();

        Collection<LogoutObserver> getLogoutObservers();
    }

    private static final long serialVersionUID = -3440242053900288598L;
    private static final Log log = Log.getLog(AuthAccessProcessor.class);

    /**
     * Non-null while an add-account request is pending; transient, so a deserialized processor
     * starts with none pending.
     */
    private transient AccountManagerCallback<Bundle> bundleCallback;
    private transient AccountManagerCallback<Bundle> updateCredentialsCallback;

    public void onAuthAccessDenied(AccessCallBack postAccess, @Nullable MailboxProfile profile) {
        // The callback is queued before either branch, so it is kept even when no flow starts.
        // Adding an account ignores finishing state and pending actions; updating credentials is
        // skipped when the activity is finishing or actions are pending.
        addAccessCallback(postAccess);
        Host host = getHost();
        if (profile == null) {
            addAccount();
        } else if (!host.isFinishing() && !hasPendingActions()) {
            updateCredentials(profile);
        }
    }

    private void addAccount() {
        if (bundleCallback == null) {
            bundleCallback = new BundleAccountManagerCallback();
            // A main-looper Handler is passed for the result, and the callback clears
            // bundleCallback when it finishes.
            getHost().getAccountManager().addAccount("com.my.mail", "ru.pelraro",
                    null, null, getHost().getMailActivity(), bundleCallback, new Handler(Looper.getMainLooper()));
        }
    }

    private void updateCredentials(MailboxProfile profile) {
        log.d("update credentials about to appear");
        // While a request is pending nothing is repeated, so observers get one logout notice per
        // request.
        if (updateCredentialsCallback == null) {
            notifyLogout(profile.getLogin());
            updateCredentialsCallback = new UpdateCredentialsCallback();
            final Account selectedAccount = new Account(profile.getLogin(), "com.my.mail");
            final AccountManagerWrapper accountManager = getHost().getAccountManager();
            accountManager.clearPassword(selectedAccount);

            Bundle options = new Bundle();
            // The options carry the profile type and the configured OAuth suppress pattern along
            // with the token request.
            options.putString("mailru_accountType", profile.getType().toString());
            Pattern ignoredHosts = ConfigurationRepository.getInstance(getHost().getMailActivity())
                    .getConfiguration().getOAuthSuppressPattern();
            new Authenticator.OAuthSuppressSetterGetter(options).set(ignoredHosts);
            accountManager.getAuthTokenFromActivity(selectedAccount, "ru.pelraro",
                    options, getHost().getMailActivity(), updateCredentialsCallback, null);
        }
    }

    private void notifyLogout(String login) {
        final BaseMailActivity activity = getHost().getMailActivity();
        for (LogoutObserver observer : getHost().getLogoutObservers()) {
            observer.logout(login, activity);
        }
    }

    @Override
    protected boolean cancelAccess() {
        final boolean cancel = super.cancelAccess();
        if (getHost() != null) {
            getHost().getMailActivity().finish();
        }
        return cancel;
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // Adds two conditions to the base check: the host activity must be resumed and not
        // finishing.
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed() &&
                !getHost().isFinishing();
    }
}
