/*
 * Deletes every stored new-mail push for one profile and then refreshes the notification bar for
 * it. clear runs deleteAction synchronously through the located RequestArbiter. When at least one
 * row was removed, clear keeps the deleted pushes and calls updateAction, which hides the summary
 * notification and passes them to the updater. Callers can call dontUpdateNotifications before
 * clear to skip that refresh.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.DeleteRequestExecutor;
import ru.pelraro.data.cmd.database.GetPushDbCommandInProfile;
import ru.pelraro.data.cmd.database.PushDbCommandBase;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logCategory = "DB", logTag = "BaseNotificationCleaner")
public class BaseNotificationCleaner implements NotificationCleaner {

    private static final Log LOG = Log.getLog(BaseNotificationCleaner.class);
    private final NotificationUpdater mNotificationUpdater;
    private final Context mContext;
    protected final String mProfileId;
    /**
     * Pushes removed by the last successful clear. The list stays empty until then, and
     * updateAction hands it to the notification bar.
     */
    private List<NewMailPush> mDeletedPushed = Collections.emptyList();
    private boolean mShouldUpdateNotifications = true;

    public BaseNotificationCleaner(Context context, NotificationUpdater updater, String profileId) {
        mContext = context;
        mProfileId = profileId;
        mNotificationUpdater = updater;
    }

    protected NotificationUpdater getNotificationUpdater() {
        return mNotificationUpdater;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getAccount() {
        return mProfileId;
    }

    protected void updateAction() {
        mNotificationUpdater.hideSummaryNotification(mProfileId);
        mNotificationUpdater.updateNotificationsBar(mProfileId, mDeletedPushed, true);
    }

    @Override
    public final void clear() throws SQLException, InterruptedException {
        AsyncDbHandler.CommonResponse<NewMailPush, String> response = deleteAction();
        // Only a successful delete that removed at least one row refreshes notifications; a zero
        // count leaves the bar untouched.
        if (DatabaseCommandBase.isSuccessful(response) && response.getCount() > 0) {
            LOG.i(response + " notification items was deleted from DB");
            mDeletedPushed = response.getItems();
            if (mShouldUpdateNotifications) {
                updateAction();
            }
        } else {
            LOG.i("No notification items was deleted from DB");
        }
    }

    /**
     * Must be called before clear to keep it away from the notification bar. Nothing in this class
     * sets the flag back to true.
     */
    public void dontUpdateNotifications() {
        mShouldUpdateNotifications = false;
    }

    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        PushDbCommandBase.Params params = new PushDbCommandBase.Params(mProfileId);
        DeleteRequestExecutor executor = new DeleteRequestExecutor();
        try {
            // Blocks the calling thread on the future until the delete command, scheduled through
            // the RequestArbiter, finishes.
            return (AsyncDbHandler.CommonResponse) new GetPushDbCommandInProfile<>(getContext(), params, executor)
                    .execute(Locator.locate(getContext(), RequestArbiter.class))
                    .get();
        } catch (InterruptedException e) {
            // An interrupt is turned into a response that carries the exception instead of being
            // thrown; an execution failure is rethrown unchecked.
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return "BaseNotificationCleaner{" +
                "mProfileId='" + mProfileId + '\'' +
                ", mContext=" + mContext +
                ", mNotificationUpdater=" + mNotificationUpdater +
                '}';
    }
}
