package ru.pelraro.util.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The way push messages reach the app: it registers the app with a push service, holds the token
 * the mail server sends pushes to, and hands the messages received to the app.
 */
@LogConfig(logLevel = Level.D, logTag = "PushMessagesTransport")
public abstract class PushMessagesTransport {

    private static final Log LOG = Log.getLog(PushMessagesTransport.class);

    private final Context mContext;

    public PushMessagesTransport(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract AvailabilityCheckResult getAvailability();

    @Nullable
    public abstract String getToken();

    /**
     * The token replaced by the current one, which the server still has to forget.
     */
    @Nullable
    public abstract String getExpiredToken();

    public abstract void clearToken();

    /**
     * Starts a registration; false when none was started.
     */
    public abstract boolean register();

    public abstract void unregister();

    public boolean isRegistered() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * A new token has to reach the server with the push settings of the accounts.
     */
    protected void notifyRegistered() {
        LOG.i("Push transport registered");
        SettingsUtil.sendSettingsAllAccounts(mContext);
    }

    protected void notifyUnregistered() {
        LOG.i("Push transport unregistered");
    }

    protected void notifyCannotRegister(Exception exception) {
        LOG.e("Unable to register push transport", exception);
    }

    protected void notifyCannotUnregister(Exception exception) {
        LOG.e("Unable to unregister push transport", exception);
    }

    /**
     * Hands each message to the app; each future completes when the app is done with its
     * message.
     */
    protected List<Future<Void>> handlePushMessagesReceiveEvent(List<PushMessage> messages) {
        PushMessageVisitor visitor = new PushMessageHandler(mContext);
        List<Future<Void>> futures = new ArrayList<>(messages.size());
        for (PushMessage message : messages) {
            futures.add(message.accept(visitor));
        }
        return futures;
    }

    /**
     * Whether the push service can be used on this device, and if not, whether the user can make
     * it usable.
     */
    public interface AvailabilityCheckResult {

        boolean isAvailable();

        boolean isUserRecoverable();

        void showUserRecoveryNotification(Context context);
    }
}
