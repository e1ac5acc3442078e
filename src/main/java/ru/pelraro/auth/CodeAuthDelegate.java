/*
 * Decides between three routes for a login. Logins outside the own service's domains are resolved
 * locally with no request: OAuth provider or password only. Logins of the own service send a
 * PushAuthInfoRequest through the shared RequestArbiter and map its result to exactly one
 * SecondStepAvailabilityListener call. requestCodeAuthAvailability sends the same request but
 * reports only the positive case. Both go through requestAuthInfo, and only the application
 * context is kept.
 */
package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.request.AuthType;
import ru.pelraro.auth.request.PushAuthInfoRequest;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Finds out, before the password is asked for, how an entered login goes on: at its OAuth
 * provider, with the password only (mailboxes of other services), or, for the own service, with
 * the confirmation the server offers for the account. The answers come on the main thread.
 */
@LogConfig(logLevel = Level.D, logTag = "CodeAuthDelegate")
public class CodeAuthDelegate {

    private static final Log LOG = Log.getLog(CodeAuthDelegate.class);

    private final Context context;

    public CodeAuthDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestSecondStepAvailability(String login, final SecondStepAvailabilityListener listener) {
        EmailServiceResources.MailServiceResources service = EmailServiceResources.MailServiceResources.fromAccount(login);
        if (!service.isMailDomain()) {
            // For a login of another service, Authenticator.resolveType decides between an OAuth
            // provider and a plain password login.
            Authenticator.Type type = Authenticator.resolveType(login, null);
            if (type.isOAuth()) {
                listener.onProviderAuthType(type);
            } else {
                listener.onNonMailDomain();
            }
            return;
        }
        requestAuthInfo(login, new ObservableFuture.Observer<CommandStatus<?>>() {
            @Override
            public void onDone(CommandStatus<?> result) {
                // A non-OK status falls back to the password login, unlike an exception, which is
                // reported through onError.
                if (!(result instanceof CommandStatus.OK)) {
                    listener.onMailDomainFallback();
                    return;
                }
                // The data of an OK status is taken to be PushAuthInfoRequest.Result.
                PushAuthInfoRequest.Result info = (PushAuthInfoRequest.Result) ((CommandStatus.OK<?>) result).getData();
                // Both flags must hold; available but not enabled, for example, gives
                // onCodeAuthUnavailable.
                if (!info.isAvailable() || !info.isEnabled()) {
                    listener.onCodeAuthUnavailable();
                } else if (info.getAuthType() == AuthType.SMS) {
                    listener.onSmsAuthAvailable();
                } else {
                    listener.onPushAuthAvailable();
                }
            }

            @Override
            public void onError(Exception exception) {
                LOG.e("Second step availability request failed", exception);
                listener.onError();
            }

            @Override
            public void onCancelled() {
                // A cancelled request is treated like a non-OK status: the password login is used.
                listener.onMailDomainFallback();
            }
        });
    }

    /**
     * Tells the listener only when the mailbox can log in with a one-time code; otherwise it stays
     * silent and the password login goes on.
     */
    public void requestCodeAuthAvailability(String login, final CodeAuthAvailabilityListener listener) {
        requestAuthInfo(login, new ObservableFuture.Observer<CommandStatus<?>>() {
            @Override
            public void onDone(CommandStatus<?> result) {
                // Errors, cancellation, non-OK results and a disabled code login all leave the
                // listener uncalled.
                if (result instanceof CommandStatus.OK) {
                    PushAuthInfoRequest.Result info = (PushAuthInfoRequest.Result) ((CommandStatus.OK<?>) result).getData();
                    if (info.isAvailable() && info.isEnabled()) {
                        listener.onCodeAuthAvailable();
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                LOG.e("Code auth availability request failed", exception);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    private void requestAuthInfo(String login, ObservableFuture.Observer<CommandStatus<?>> observer) {
        // Queued on the app-wide RequestArbiter, and observed on the main thread so the listeners
        // can touch views.
        new PushAuthInfoRequest(context, new PushAuthInfoRequest.Params(login))
                .execute(Locator.locate(context, RequestArbiter.class))
                .observe(Schedulers.mainThread(), observer);
    }

    public interface SecondStepAvailabilityListener {

        /**
         * The server could not be asked; the password login is used.
         */
        void onMailDomainFallback();

        /**
         * A mailbox of another service; it has no restore of its own.
         */
        void onNonMailDomain();

        /**
         * The server confirms this account with a code sent by SMS.
         */
        void onSmsAuthAvailable();

        /**
         * The account logs in with its password.
         */
        void onCodeAuthUnavailable();

        /**
         * The server offers confirmation of an auth type other than SMS.
         */
        void onPushAuthAvailable();

        /**
         * The login belongs to an OAuth provider; type is what Authenticator.resolveType returned.
         */
        void onProviderAuthType(Authenticator.Type type);

        /**
         * The request failed with an exception, which has been logged.
         */
        void onError();
    }

    public interface CodeAuthAvailabilityListener {

        /**
         * Called at most once per request, and only when the code login is both available and
         * enabled.
         */
        void onCodeAuthAvailable();
    }
}
