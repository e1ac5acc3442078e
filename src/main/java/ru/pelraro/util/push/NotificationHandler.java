/*
 * Gives the app one place to act on notifications. Clearing picks a cleaner for the narrowest
 * scope given and runs it as a command on the request arbiter, so the caller does not wait for the
 * database; every cleaner receives the shared NotificationUpdater. Refreshing asks that updater to
 * redraw every profile silently. Error and restore-sign-in notifications are built here directly
 * on the info channel, each under its own fixed tag.
 */
package ru.pelraro.util.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteRequestExecutor;
import ru.pelraro.data.cmd.database.GetPushDbCommandInThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The app's entry to its notifications: clears new-mail notifications (and their stored pushes),
 * redraws them, and shows the error and restore-sign-in notifications.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationHandler")
public class NotificationHandler {

    private static final Log LOG = Log.getLog(NotificationHandler.class);

    private static final String ERROR_NOTIFICATION_TAG = "error";
    private static final String RESTORE_AUTH_NOTIFICATION_TAG = "restore_auth";
    /**
     * A fixed tag and id mean at most one restore-sign-in notification exists; a newer one
     * replaces it.
     */
    private static final int RESTORE_AUTH_NOTIFICATION_ID = 0;

    private final Context mContext;
    /**
     * Every cleaner created here receives this same updater.
     */
    private final NotificationUpdater mNotificationUpdater;

    NotificationHandler(Context context) {
        mContext = context;
        mNotificationUpdater = new NotificationUpdater(context);
    }

    public static NotificationHandler from(Context context) {
        // The handler keeps the application context, which outlives any activity that calls it.
        return new NotificationHandler(context.getApplicationContext());
    }

    /**
     * Deletes the matching stored pushes and takes their notifications off the bar, in the
     * background.
     */
    public void clearNotification(ClearNotificationParams params) {
        LOG.d("Clearing notifications " + params);
        // The command runs on the RequestArbiter located for the context; this call returns at
        // once, and a failure is only logged by the command.
        new ClearNotificationCommand(createCleaner(params))
                .execute(Locator.locate(mContext, RequestArbiter.class));
    }

    /**
     * The notification of a letter answered from it is done with.
     */
    public void closeNotificationWithSmartReply(String account, String messageId) {
        // Clears by message id alone, so the account's other letter notifications stay.
        clearNotification(new ClearNotificationParams.Builder(account).setMessageIds(messageId).build());
    }

    /**
     * Redraws the new-mail notifications of every account without alerting, for example after
     * the privacy of notifications changed or smart replies arrived.
     */
    public void refreshNotification() {
        for (MailboxProfile profile : CommonDataManager.from(mContext).getProfiles()) {
            // An empty deleted list cancels nothing; the updater reloads the stored pushes and
            // redraws them silently, so nothing sounds or vibrates.
            mNotificationUpdater.updateNotificationBarSilently(profile.getLogin(), Collections.<NewMailPush>emptyList());
        }
    }

    public void clearErrorNotification(String profileId) {
        // Uses the same tag and per-account id as showErrorNotification, so only that account's
        // error is removed.
        NotificationManagerCompat.from(mContext).cancel(ERROR_NOTIFICATION_TAG, getErrorNotificationId(profileId));
    }

    /**
     * Tells that an action started from a notification failed; tapping it opens the folder of the
     * account the action was for. One error notification is kept per account.
     */
    public void showErrorNotification(String title, String message, @Nullable String profileId, long folderId) {
        NotificationChannels channels = NotificationChannelsCompat.from(mContext);
        Intent intent = NotificationIntentFactory.createErrorIntent(mContext, profileId, folderId);
        // Posted on the info channel, not on the account's new-mail channel. The pending intent's
        // request code is the per-account id, so each account keeps its own intent, and
        // FLAG_UPDATE_CURRENT gives that intent the latest extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channels.getInfoChannelId())
                .setSmallIcon(R.drawable.ic_quick_notification_ico)
                .setColor(ContextCompat.getColor(mContext, R.color.contrast_primary))
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(profileId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, getErrorNotificationId(profileId), intent,
                        immutableFlags()));
        // The tag and id are the same for an account, so a new error replaces that account's
        // previous one.
        NotificationManagerCompat.from(mContext).notify(ERROR_NOTIFICATION_TAG, getErrorNotificationId(profileId), builder.build());
    }

    /**
     * Reminds to finish signing in; tapping it starts the app with the flow to return to.
     *
     * @param delay seconds since the reminder was scheduled
     */
    public void showRestoreAuthFlowNotification(long delay, @NonNull ReturnParams returnParams) {
        LOG.d("Showing restore auth notification " + returnParams.getName() + " after " + delay + " s");
        NotificationChannels channels = NotificationChannelsCompat.from(mContext);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP closes
        // the activities above an existing instance of the target.
        Intent intent = returnParams.createIntentFromNotification(mContext)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One string serves as both the collapsed text and the expanded big text.
        String text = mContext.getString(returnParams.getNotificationTextId());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channels.getInfoChannelId())
                .setSmallIcon(R.drawable.ic_quick_notification_ico)
                .setColor(ContextCompat.getColor(mContext, R.color.contrast_primary))
                .setContentTitle(mContext.getString(returnParams.getNotificationTitleId()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, RESTORE_AUTH_NOTIFICATION_ID, intent,
                        immutableFlags()));
        NotificationManagerCompat.from(mContext).notify(RESTORE_AUTH_NOTIFICATION_TAG, RESTORE_AUTH_NOTIFICATION_ID, builder.build());
    }

    /**
     * The narrowest choice wins: letters, then a thread, then a folder, else the whole account.
     */
    private NotificationCleaner createCleaner(ClearNotificationParams params) {
        String login = params.getLogin();
        // For example, params holding both message ids and a folder id clear only those letters;
        // the folder id is ignored.
        if (params.getMessageIds() != null) {
            return new MessageNotificationCleaner(mContext, mNotificationUpdater, login, params.getMessageIds());
        }
        if (params.getThreadId() != null) {
            return new ThreadNotificationCleaner(mContext, mNotificationUpdater, login, params.getThreadId());
        }
        if (params.getFolderId() != null) {
            return new FolderNotificationCleaner(mContext, mNotificationUpdater, login, params.getFolderId());
        }
        // When no narrower field is set, the cleaner covers the whole account.
        return new BaseNotificationCleaner(mContext, mNotificationUpdater, login);
    }

    private static int getErrorNotificationId(@Nullable String profileId) {
        // String.valueOf turns a null profile into "null", so all errors without a profile share
        // one id, and a given account always maps to the same id.
        return String.valueOf(profileId).hashCode();
    }

    private static int immutableFlags() {
        // FLAG_IMMUTABLE exists only from M on, so before M that part is 0; FLAG_UPDATE_CURRENT
        // makes an existing pending intent with the same request code take the new extras.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * Runs a cleaner away from the caller's thread: cleaners wait for the database.
     */
    private static class ClearNotificationCommand extends Command<NotificationCleaner, Void> {

        ClearNotificationCommand(NotificationCleaner cleaner) {
            super(cleaner);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // Runs on the executor named "COMPUTATION" instead of the calling thread.
            return selector.getExecutor("COMPUTATION");
        }

        @Nullable
        @Override
        protected Object onExecute(ExecutorSelector selector) {
            try {
                // getParams returns the cleaner passed to the constructor.
                getParams().clear();
            } catch (SQLException | InterruptedException e) {
                // Both exception kinds are logged and dropped, and the result is null either way.
                LOG.e("Unable to clear notifications " + getParams(), e);
            }
            return null;
        }
    }

    /**
     * Deletes the stored pushes of one thread of the account.
     */
    private static class ThreadNotificationCleaner extends BaseNotificationCleaner {

        /**
         * The thread whose pushes this cleaner removes.
         */
        private final String mThreadId;

        ThreadNotificationCleaner(Context context, NotificationUpdater updater, String profileId, String threadId) {
            super(context, updater, profileId);
            mThreadId = threadId;
        }

        @Override
        public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
            // mProfileId is inherited from BaseNotificationCleaner, and the params select the
            // pushes of this profile and thread.
            GetPushDbCommandInThread.Params params = new GetPushDbCommandInThread.Params(mProfileId, mThreadId);
            try {
                // get() blocks until the command finishes, which is why cleaners run on a
                // background executor.
                return new GetPushDbCommandInThread<>(getContext(), params, new DeleteRequestExecutor())
                        .execute(Locator.locate(getContext(), RequestArbiter.class)).get();
            } catch (InterruptedException e) {
                // An interrupt becomes an error response that wraps the exception; it is not
                // thrown.
                return new AsyncDbHandler.CommonResponse<>(e);
            } catch (ExecutionException e) {
                // A failure inside the command is rethrown as an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        @Override
        public String toString() {
            // This is what the failure log line in ClearNotificationCommand prints.
            return "ThreadNotificationCleaner{" +
                    "mThreadId='" + mThreadId + '\'' +
                    '}';
        }
    }
}
