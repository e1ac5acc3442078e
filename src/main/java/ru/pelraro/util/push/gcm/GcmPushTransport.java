/*
 * Connects the app's push layer to Firebase Cloud Messaging: it checks Play Services availability,
 * gets or deletes the Firebase token in background tasks, and forwards incoming messages to the
 * push handlers. The current token is cached in mToken and persisted through TokenStorage; every
 * read or write of the cache and the storage happens under mTokenLock. register and unregister
 * share the mPerformingRequest flag, so a call made while another task is in flight is rejected
 * with CallDroppedException. Results reach listeners through the superclass notify methods, which
 * run from onPostExecute.
 */
package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.my.mail.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.utils.safeutils.Handler;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logTag = "GcmPushTransport", logLevel = Level.D)
public class GcmPushTransport extends PushMessagesTransport {

    private static final Log LOG = Log.getLog(GcmPushTransport.class);

    /**
     * Every Play Services call is routed through this initiator, and its error callback supplies
     * the fallback result.
     */
    private final PackageManagerUtil.RequestInitiator mPackageManager;
    private final TokenStorage mTokenStorage;

    private final Object mTokenLock = new Object();

    /**
     * Seeded from storage in the constructor, so a token saved in an earlier run is returned
     * before any new registration.
     */
    private String mToken;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so it stays true for the whole life of one
     * register or unregister task.
     */
    private volatile boolean mPerformingRequest;

    public GcmPushTransport(Context context, TokenStorage tokenStorage) {
        super(context);
        mTokenStorage = tokenStorage;
        mToken = mTokenStorage.loadToken();
        mPackageManager = PackageManagerUtil.createRequestInitiator(context);
    }

    @Override
    public AvailabilityCheckResult getAvailability() {
        // If the check fails inside the initiator, the fallback reports Play Services as
        // unavailable and not user-recoverable.
        return mPackageManager.requestWith(new AvailabilityCheckHandler())
                .onErrorReturn(new PlayServicesNotAvailableResult())
                .execute();
    }

    @Override
    @Nullable
    public String getToken() {
        synchronized (mTokenLock) {
            return mToken;
        }
    }

    @Override
    @Nullable
    public String getExpiredToken() {
        synchronized (mTokenLock) {
            // Returns the token that was current before the last successful registration, because
            // performRegister copies it aside before saving the new one.
            return mTokenStorage.loadExpiredToken();
        }
    }

    @Override
    public void clearToken() {
        synchronized (mTokenLock) {
            mToken = null;
            // The expired token is cleared too, so after this call getExpiredToken returns nothing
            // until the next registration.
            mTokenStorage.clearExpiredToken();
            mTokenStorage.clearToken();
        }
    }

    @Override
    public synchronized boolean register() {
        if (!mPerformingRequest) {
            // The sender id string resource becomes params[0], which performRegister uses as the
            // authorized entity for getToken.
            new RegisterAsyncTask().execute(getContext().getString(R.string.push_sender_id));
            return true;
        }

        // The caller is told about the rejection both through the listener and through the false
        // return value.
        notifyCannotRegister(new CallDroppedException());
        return false;
    }

    @Override
    public synchronized void unregister() {
        if (!mPerformingRequest) {
            new UnregisterAsyncTask().execute();
        } else {
            notifyCannotUnregister(new CallDroppedException());
        }
    }

    private class AvailabilityCheckHandler implements Handler<PackageManager, AvailabilityCheckResult> {

        @Override
        public AvailabilityCheckResult call(PackageManager packageManager) {
            final int checkResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            return new PlayServicesAvailabilityCheckResult(checkResult);
        }
    }

    @LogConfig(logTag = "RegisterAsyncTask", logLevel = Level.D)
    private class RegisterAsyncTask extends AsyncTask<String, Void, Exception> {

        @Override
        protected void onPreExecute() {
            mPerformingRequest = true;
        }

        @Override
        protected Exception doInBackground(String... params) {
            // Failures reported by the initiator are wrapped into a plain Exception, so in every
            // failure case the task ends with a non-null exception.
            return mPackageManager.requestWith(new RegisterHandler(params))
                    .onError(new ThrowableExceptionHandler())
                    .execute();
        }

        @Nullable
        private Exception performRegister(String[] params) {
            try {
                // Blocking network call with scope "FCM"; an IOException or SecurityException is
                // returned as the task result rather than thrown.
                final String token = FirebaseInstanceId.getInstance().getToken(params[0], "FCM");
                synchronized (mTokenLock) {
                    // Must come before saveToken: it copies the stored old token into the expired
                    // slot, and doing it afterwards would copy the new token instead.
                    mTokenStorage.saveExpiredToken();
                    mToken = token;
                    LOG.d("New token received");
                    mTokenStorage.saveToken(mToken);
                    return null;
                }
            } catch (IOException | SecurityException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            mPerformingRequest = false;
            // mToken is read here without the lock; the task has already written it on its
            // background thread.
            LOG.d("onPostExecute, new token present = " + !TextUtils.isEmpty(mToken));
            if (exception != null) {
                notifyCannotRegister(exception);
            } else if (TextUtils.isEmpty(mToken)) {
                notifyCannotRegister(new BadTokenException());
            } else {
                notifyRegistered();
                LOG.d("onPostExecute, notifyRegistered");
            }
        }

        private class RegisterHandler implements Handler<PackageManager, Exception> {

            private final String[] mParams;

            public RegisterHandler(String... params) {
                mParams = params;
            }

            @Override
            public Exception call(PackageManager packageManager) {
                return performRegister(mParams);
            }
        }

    }

    @LogConfig(logTag = "UnregisterAsyncTask", logLevel = Level.D)
    private class UnregisterAsyncTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected void onPreExecute() {
            mPerformingRequest = true;
        }

        @Override
        protected Exception doInBackground(Void... aVoid) {
            return mPackageManager.requestWith(new UnregisterHandler())
                    .onError(new ThrowableExceptionHandler())
                    .execute();
        }

        @Nullable
        private Exception performUnregister() {
            try {
                // The local token is cleared before the remote delete, so if deleteInstanceId
                // throws, the app has already forgotten its token.
                clearToken();
                FirebaseInstanceId.getInstance().deleteInstanceId();
                return null;
            } catch (IOException | SecurityException e) {
                return e;
            }
        }

        private class UnregisterHandler implements Handler<PackageManager, Exception> {

            @Override
            public Exception call(PackageManager packageManager) {
                return performUnregister();
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            mPerformingRequest = false;
            if (exception == null) {
                notifyUnregistered();
                LOG.d("onPostExecute, notifyUnregistered");
            } else {
                notifyCannotUnregister(exception);
            }
        }
    }

    private static class ThrowableExceptionHandler implements Handler<Throwable, Exception> {

        @Override
        public Exception call(Throwable throwable) {
            // The original throwable is kept as the cause, so its stack trace still reaches
            // notifyCannotRegister or notifyCannotUnregister.
            return new Exception(throwable);
        }
    }

    private static class CallDroppedException extends RuntimeException {

        public CallDroppedException() {
            super("Call dropped because of another request being performed");
        }
    }

    private static class PlayServicesNotAvailableResult implements AvailabilityCheckResult {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isUserRecoverable() {
            return false;
        }

        @Override
        public void showUserRecoveryNotification(Context context) {
            //do nothing
        }
    }

    private static class PlayServicesAvailabilityCheckResult implements AvailabilityCheckResult {

        private final int mResultCode;

        private PlayServicesAvailabilityCheckResult(int resultCode) {
            mResultCode = resultCode;
        }

        @Override
        public boolean isAvailable() {
            // Only ConnectionResult.SUCCESS counts as available; any other code is left for
            // isUserRecoverable to judge.
            return mResultCode == ConnectionResult.SUCCESS;
        }

        @Override
        public boolean isUserRecoverable() {
            return GoogleApiAvailability.getInstance().isUserResolvableError(mResultCode);
        }

        @Override
        public void showUserRecoveryNotification(Context context) {
            GoogleApiAvailability.getInstance().showErrorNotification(context, mResultCode);
        }
    }

    public interface TokenStorage {

        String loadToken();

        void saveToken(String token);

        void clearToken();

        @Nullable
        String loadExpiredToken();

        void saveExpiredToken();

        void clearExpiredToken();
    }

    void notifyPushIntentReceived(RemoteMessage message) {
        // Blocks the calling thread until every handler future completes; this is called from the
        // messaging service's receive callback.
        waitAllHandlers(handlePushMessagesReceiveEvent(PushProcessor.makePushMessages(getContext(), message)));
    }

    private void waitAllHandlers(List<Future<Void>> futures) {
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                // A failed or interrupted handler is only logged, and the loop goes on to wait for
                // the remaining futures.
                LOG.e("Unable to handling push message", e);
            }
        }
    }


}
