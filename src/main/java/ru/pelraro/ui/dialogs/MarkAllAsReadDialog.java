/*
 * Asks the user to confirm marking every message of one folder as read, then runs the server
 * command and reports any failure. newInstance packs the folder id, plate id, lower-cased plate
 * location and unread count into the arguments Bundle, and the private getters read them back. On
 * confirm, the OK result is sent first. A MarkAllMessageCommand with UNSET_UNREAD then runs
 * through the RequestArbiter, and its outcome reaches MarkCommandObserver on the main thread:
 * success forces a sync, anything else shows an error. Cancel and confirm each log an analytics
 * event built from the same three parameters.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.cmd.server.MarkAllMessageCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.fragments.adapter.PlateStatePreference;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

/**
 * Dialog for confirm and execution "Mark all as Read" action.<br/>
 * It marks all messages of the selected folder in the current mailbox as read.
 */
@LogConfig(logLevel = Level.D, logTag = "MarkAllAsReadDialog")
public class MarkAllAsReadDialog extends RepeatingDialog {
    private static final Log LOG = Log.getLog(MarkAllAsReadDialog.class);
    /**
     * Assigned in onAttach; markAllAsRead dereferences it, so confirm must not run before the
     * dialog is attached.
     */
    private CommonDataManager dataManager;

    public static MarkAllAsReadDialog newInstance(long folderId, Plate plate, int unreadTotal) {
        MarkAllAsReadDialog dialog = new MarkAllAsReadDialog();
        // Not cancelable by back press or outside touch, so the dialog ends only through confirm
        // or cancel.
        dialog.setCancelable(false);
        Bundle arguments = createBuilder()
                .withFolderId(folderId)
                .withTitle(R.string.notification_action_mark_all_read)
                .withMessage(R.string.mark_all_as_read_confirm)
                .build();
        arguments.putString("plate_id", plate.getPlateId());
        // Lower-cased with Locale.ENGLISH so the stored analytics value does not depend on the
        // device locale.
        arguments.putString("plate_location", plate.getLocation().toString().toLowerCase(Locale.ENGLISH));
        arguments.putInt("unread_count", unreadTotal);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected String getMessageText() {
        // Reads the resource id stored under "message" and formats it with the unread count, so
        // the confirmation text can show that number.
        final int messageName = getArguments().getInt("message");
        return getString(messageName, getUnreadCount());
    }

    private long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    private String getPlateId() {
        return getArguments().getString("plate_id");
    }

    private int getUnreadCount() {
        return getArguments().getInt("unread_count");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = CommonDataManager.getInstance(activity);
    }

    @Override
    protected void confirm() {
        // The OK result goes out before the command is started, and markAllAsRead runs whatever
        // the receiver does with that result.
        sendOkResult();
        markAllAsRead();
    }

    @Override
    @Analytics
    protected void cancel() {
        // Marks the plate's state as not executed before the base cancel handling runs.
        new PlateStatePreference(getContext(), getPlateId()).markNotExecuted();
        super.cancel();

        Activity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getPanelName()));
        params.put("location", String.valueOf(getLocation()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));

        // No event is logged when the hosting activity is a DummyContext.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("MessageListPanel_action1_Action", params);
        }
    }

    /**
     * Looks up the folder only to pass its server last-modified value into the command params,
     * together with the current mailbox, the folder id and UNSET_UNREAD. The lookup's
     * AccessCallBackHolder has both parts null, so no callbacks are attached. The analytics event
     * below is logged right after the command is scheduled, before its result is known.
     */
    @Analytics
    private void markAllAsRead() {
        MailboxContext context = dataManager.getCurrentMailbox();
        Application application = dataManager.getApplication();
        MailBoxFolder folder = dataManager.getFolderById(new AccessCallBackHolder(
                null,
                null
        ), getFolderId());
        new MarkAllMessageCommand(
                application,
                MarkAllMessageCommand.Params.markSyncOperation(context, getFolderId(), folder.getServerLastModified(), MarkSyncOperation.UNSET_UNREAD)
        ).execute(Locator.locate(application, RequestArbiter.class))
                .observe(Schedulers.mainThread(), new MarkCommandObserver(application));

        Activity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getPanelName()));
        params.put("location", String.valueOf(getLocation()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));

        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("MessageListPanel_action2_Action", params);
        }
    }

    @Keep
    private boolean isLeelooEnabled() {
        // Sent to analytics as the string true or false.
        return CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.leelooDesignFeature, getContext());
    }

    @Keep
    private String getLocation() {
        return getArguments().getString("plate_location");
    }

    private String getPanelName() {
        // Example: plate id ABC gives the panel name abc_confirm.
        return getPlateId().toLowerCase() + "_confirm";
    }

    /**
     * Static and holding only a Context, so it keeps no reference to the dialog while the command
     * runs.
     */
    private static class MarkCommandObserver implements ObservableFuture.Observer<CommandStatus<?>> {

        private final Context context;

        private MarkCommandObserver(Context context) {
            this.context = context;
        }

        @Override
        public void onDone(CommandStatus<?> result) {
            handleStatus(result);
        }

        public void handleStatus(CommandStatus<?> status) {
            // Only CommandStatus.OK counts as success; every other status takes the same error
            // path as cancellation and exceptions.
            if (status instanceof CommandStatus.OK) {
                forceSync();
            } else {
                showError();
            }
        }

        private void forceSync() {
            // The cast requires the shared instance to be a DefaultDataManagerImpl, otherwise
            // ClassCastException is thrown. The sync_force_extra flag is set to request a forced
            // sync for the current login.
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.getInstance(context);
            Bundle forced = new Bundle();
            forced.putBoolean("sync_force_extra", true);
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), forced);
        }

        @Override
        public void onCancelled() {
            showError();
        }

        @Override
        public void onError(Exception e) {
            showError();
        }

        public void showError() {
            // The message is chosen from connectivity at the moment of failure: with a connection,
            // a generic failure marked as an error; without one, a restore-connection message
            // marked as no connection.
            boolean isNetAvailable = NetworkUtils.hasInternetConnection(context);
            ErrorReporter.Builder builder = ErrorReporter.getInstance(context).newBuilder();
            if (isNetAvailable) {
                builder.withMessage(context.getString(R.string.operation_unsuccess)).markAsError();
            } else {
                builder.withMessage(context.getString(R.string.mapp_restore_inet)).markAsNoConnection();
            }
            builder.show();
        }
    }

    @Override
    public boolean shouldShowCheckbox() {
        return false;
    }
}
