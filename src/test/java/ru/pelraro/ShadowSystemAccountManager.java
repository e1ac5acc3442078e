/*
 * Stands in, under Robolectric, for the system's account manager service when an account is added
 * or a token is asked for: the app's own authenticator service is bound and called through its
 * binder interface, and its answers arrive in a Result that is also the future handed back to the
 * caller. For addAccount the work is posted to the main looper, so the future is returned at once
 * and completes only when the authenticator answers a second time, after its login screen has run.
 * For getAuthToken the authenticator is asked before the method returns, and a token in its answer
 * is stored for the account. Result holds the first answer that carries a screen and waits on a
 * latch for the final answer or an error.
 */
package ru.pelraro;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's account manager service for addAccount, which Robolectric answers with a made-up result: as on a
 * device, it binds the authenticator service that the manifest declares, asks it to add the account, starts the
 * screen it returns (the login) from the given activity, and completes when the authenticator answers. The same
 * for getAuthToken, which Robolectric answers only from the tokens the account has.
 */
@Implements(AccountManager.class)
public class ShadowSystemAccountManager extends ShadowAccountManager {

    /**
     * Nothing happens before the main looper runs the posted task, so a caller that blocks on the
     * returned future must let that looper run.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The same object is passed to the authenticator as its response and returned to the
        // caller as the future, so the authenticator's answers are what getResult gives.
        Result future = new Result(callback, handler);
        // The service is bound on the main thread, as the system does, whatever thread asks.
        new Handler(Looper.getMainLooper()).post(() -> askAuthenticator(future, accountType, authTokenType,
                requiredFeatures, options, activity));
        return future;
    }

    private static void askAuthenticator(Result future, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity) {
        try {
            // A null options bundle is replaced by an empty one, so the authenticator always
            // receives a bundle.
            authenticator().addAccount(future, accountType, authTokenType, requiredFeatures,
                    options == null ? new Bundle() : options);
            // Set only if the authenticator's answer carried a KEY_INTENT; Result kept that answer
            // without finishing the future.
            Intent login = future.intent;
            // With an activity, the login screen is started from it and the future stays open
            // until that screen makes the authenticator answer again.
            if (login != null && activity != null) {
                activity.startActivity(login);
            } else if (login != null) {
                // With no activity, the held answer is given back once more; intent is now set, so
                // onResult finishes the future with the bundle that holds the screen's intent.
                future.onResult(future.bundle);
            }
        } catch (Exception e) {
            // A failure to bind or call the authenticator ends the future, so getResult throws
            // instead of waiting for ever.
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
    }

    /** The authenticator service that the manifest declares, bound on the main thread as the system binds it. */
    private static IAccountAuthenticator authenticator() throws Exception {
        // Off the main thread, the binding is handed to the main looper and the calling thread
        // waits in get until that looper has run it, which re-enters this method on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<IAccountAuthenticator> bound = new FutureTask<>(ShadowSystemAccountManager::authenticator);
            new Handler(Looper.getMainLooper()).post(bound);
            return bound.get();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, so the authenticator can use the account manager
        // while it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Only services of the app's own package that take the authenticator action are looked at;
        // if none is declared, info is null and the next line throws, which the callers turn into
        // an error result.
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        @SuppressWarnings("unchecked")
        Service service = Robolectric.setupService((Class<? extends Service>) Class.forName(info.serviceInfo.name));
        return IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
    }

    /**
     * As the system does, a token the account lacks is asked of the app's authenticator (on the calling thread),
     * and the token it gives is kept for the account.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        Result future = new Result(callback, handler);
        future.intent = new Intent(); // a screen the authenticator answers with ends the request too
        try {
            // Runs on the calling thread, or waits for the main thread when called elsewhere, so
            // an authenticator that answers at once has answered before the next line.
            authenticator().getAuthToken(future, account, authTokenType, options == null ? new Bundle() : options);
        } catch (Exception e) {
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        // Only a token present when the authenticator call returns is stored; setAuthToken makes
        // it visible to later peekAuthToken and getAuthToken calls.
        if (future.bundle != null && future.bundle.getString(AccountManager.KEY_AUTHTOKEN) != null) {
            setAuthToken(account, authTokenType, future.bundle.getString(AccountManager.KEY_AUTHTOKEN));
        }
        return future;
    }

    /**
     * Shared between the authenticator, which writes bundle, intent or error, and the caller,
     * which reads them after the latch opens.
     */
    private static final class Result extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        /**
         * Opened exactly once by finish; isDone and getResult rely on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private Bundle bundle;
        private Intent intent;
        private String error;

        Result(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // Without a handler the callback runs on the main looper.
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        @Override
        public void onResult(Bundle value) {
            Intent screen = value.getParcelable(AccountManager.KEY_INTENT);
            // The first answer holding a screen is kept and does not complete the request; intent
            // set beforehand by getAuthToken makes even that first answer final.
            if (screen != null && intent == null && bundle == null) {
                intent = screen;
                bundle = value;
                return;
            }
            // Any later answer replaces the held bundle, so the login's final answer is the one
            // the caller receives.
            bundle = value;
            finish();
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Kept as the code, a space and the message; getResult throws it as the
            // AuthenticatorException message.
            error = code + " " + message;
            finish();
        }

        private void finish() {
            done.countDown();
            if (callback != null) {
                // The callback is posted, not run here, so it sees the future already done and
                // runs on the handler's thread.
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Requests cannot be cancelled; the future only ends through an answer or an error.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws AuthenticatorException {
            // A null unit tells getResult to wait with no timeout.
            return getResult(0, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
            try {
                // A timeout or interrupt leaves the request open; the caller gets an
                // AuthenticatorException but the authenticator may still answer later.
                if (unit == null) {
                    done.await();
                } else if (!done.await(timeout, unit)) {
                    throw new AuthenticatorException("timed out");
                }
            } catch (InterruptedException e) {
                throw new AuthenticatorException(e);
            }
            if (error != null) {
                throw new AuthenticatorException(error);
            }
            return bundle;
        }
    }
}
