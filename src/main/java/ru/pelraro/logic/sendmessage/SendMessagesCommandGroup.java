/*
 * Sends the queued outgoing messages one after another as a single command group, returning how
 * many were sent. The constructor queues a selection of the first persisted send request, and
 * onExecuteCommand routes each finished child command's result by type. A selected request either
 * starts sending, with the current mailbox or with one found among loaded accounts, or ends the
 * run when none is left. The send result deletes the request and selects the next one, or records
 * a skippable error and selects past it. sendParams, progressListener, hasSkippableError,
 * errorParams and the two counters carry state between these callbacks.
 */
package ru.pelraro.logic.sendmessage;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.my.mail.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.SerialCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.AttachmentManagementCommand;
import ru.pelraro.logic.cmd.sendmessage.ChangeMessagePersistParamsStateCmd;
import ru.pelraro.logic.cmd.sendmessage.DeleteRemoteAttachesCmd;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectFirstSendMessagePersistParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageProgressDetachableStatus;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "SendMessagesCommandGroup", logLevel = Level.D)
public class SendMessagesCommandGroup extends CommandGroup implements CancelableCommand {

    /**
     * Logger; the LogConfig annotation above sets its tag and debug level.
     */
    private static final Log log = Log.getLog(SendMessagesCommandGroup.class);

    /**
     * Request now being sent; null before the first selection and again after finishSending. It is
     * volatile, so readers on other threads see each change.
     */
    private volatile SendMessagePersistParamsImpl sendParams;
    /**
     * Starts as the constructor's count and is replaced by the count in each selection response;
     * finishSending decrements it once before the final status.
     */
    private int pendingCount;
    /**
     * Reset for each message in sendWithAccount and set by onSendSuccess; isAlreadyDone reports
     * it.
     */
    private volatile boolean sentSuccessfully = false;
    private Context context;
    /**
     * Once set it stays true, and every later selection is made with it.
     */
    private boolean hasSkippableError;
    /**
     * Last request that hit a skippable error; finishSending uses it for the final status.
     */
    private SendMessagePersistParamsImpl errorParams;
    private final SendMessageHost host;
    /**
     * The send group returned by the account's transport; onExecuteCommand matches results to it
     * by identity.
     */
    private AttachmentManagementCommand attachCommand;
    /**
     * Replaced for each selected request; null until the first request is found.
     */
    private SendingMailProgressListener progressListener;
    /**
     * Counts only sends that returned OK; reportResult makes it the group's result.
     */
    private int sentCount;
    private DataManager dataManager;
    /**
     * Posts the delayed folder refresh on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SendMessagesCommandGroup(Context context, SendMessageHost host, int count) {
        this.context = context;
        this.dataManager = ((MailApplication) this.context.getApplicationContext()).getDataManager();
        this.host = host;
        pendingCount = count;
        sentCount = 0;
        // The first step of the run: all later steps are queued from result callbacks.
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context));
    }

    /**
     * Runs each child command through the base class, then dispatches on what was run. An
     * attachCommand result ends one message, a deletion result may select the next, and a
     * selection result starts a message or finishes.
     */
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        log.d("onExecuteCommand " + cmd + " " + result);
        if(cmd instanceof SelectFirstSendMessagePersistParamsCmd) {
            onParamsSelected(result);
        } else if(cmd == attachCommand) {
            handleResult(cmd, result);
        } else if (cmd instanceof LoadAccountsInMailCacheCmd) {
            onAccountsLoaded(result);
        } else if (cmd instanceof DeleteSendMessageParamsCmd) {
            onParamsDeleted(result);
        }
        return result;
    }

    /**
     * Sets the group result after all queued children have run, including any added during the
     * run.
     */
    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        reportResult();
    }

    /**
     * Updates are stopped and the lock taken before the outcome is handled, so no late progress
     * notification can overwrite the final one. The finally block releases the lock even if
     * handling throws.
     */
    private <T> void handleResult(Command<?, T> command, T result) {
        progressListener.stopUpdates();
        progressListener.lockProgress();
        // Built once here and passed on to whichever error handler applies.
        final NotificationContext.NotificationContextBuilder builder
                = NotificationContext.builder().setDraft(sendParams.getSendMessageReason() == SendMessageReason.DRAFT);
        try {
            if (result instanceof CommandStatus.OK) {
                onSendSuccess();
            } else if (isCancelled() && command instanceof CancelableCommand &&
                ((CancelableCommand) command).isAlreadyDone()) {
                log.d("onAlreadyDone " + isCancelled());
                handleAlreadyDone();
            } else {
                log.d("onErrorStatus" + isCancelled() + " " + Thread.currentThread().isInterrupted());
                handleError(command, result, builder);
            }
        } finally {
            progressListener.unlockProgress();
        }
    }

    /**
     * The SENDING notification is cancelled first, then the status picks one path. The branch
     * order matters: if the group is cancelled, a retry-limit status falls into the third branch
     * and shows nothing. Only the skippable paths queue another selection; the no-connection path
     * and the cancelled path do not, so the run ends after them.
     */
    private <T> void handleError(Command<?, T> command, T result, NotificationContext.NotificationContextBuilder builder) {
        host.cancelNotifications(sendParams.getGeneratedParamId(), sendParams.getLogin(), false, NotificationType.SENDING);
        if (result instanceof NetworkCommandStatus.NO_AUTH || result instanceof NetworkCommandStatus.BAD_SESSION) {
            notifyNoAuth(builder);
        } else if (result instanceof CommandStatus.SIMPLE_ERROR) {
            handleBadMessage(command, result, builder);
        } else if (isCancelled() || isFailureStatus(result)) {
            if (result instanceof MailCommandStatus.EMPTY_RESULT_ERROR) {
                notifyServerError(builder);
            }
        } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            notifyNoConnection(builder);
        } else {
            notifyServerError(builder);
        }
    }

    /**
     * Retryable error notification; the job is scheduled only if the device has no internet right
     * now.
     */
    private void notifyNoConnection(NotificationContext.NotificationContextBuilder builder) {
        builder.setSubText(context.getString(R.string.network_error_no_connection)).setRetryable(true);
        showNotification(NotificationType.ERROR, builder.build());
        if(!NetworkUtils.hasInternet(context)) {
            scheduleJob();
        }
    }

    /**
     * Persists SERVER_ERROR with no message, keeps this request as errorParams and selects onward
     * with the skip flag so the next request can be tried.
     */
    private void notifyServerError(NotificationContext.NotificationContextBuilder builder) {
        setStateWithMessage(SendMessageState.SERVER_ERROR, null);
        showNotification(NotificationType.SKIPPABLE_ERROR, builder.build());
        hasSkippableError = true;
        errorParams = sendParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, hasSkippableError));
    }

    /**
     * Same skip-and-continue sequence as a server error, but the request is persisted as
     * NO_AUTH_ERROR with the login prompt text.
     */
    private void notifyNoAuth(NotificationContext.NotificationContextBuilder builder) {
        String errorText = context.getString(R.string.notification_error_need_login);
        builder.setNoAuth(true).setSubText(errorText);
        setStateWithMessage(SendMessageState.NO_AUTH_ERROR, errorText);
        showNotification(NotificationType.SKIPPABLE_ERROR, builder.build());
        hasSkippableError = true;
        errorParams = sendParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, hasSkippableError));
    }

    /**
     * The deletion is run through the RequestArbiter directly instead of being added to this
     * group.
     */
    private void handleAlreadyDone() {
        new DeleteSendMessageParamsCmd(context, sendParams.getId()).execute(Locator.locate(context,
                RequestArbiter.class));
        refreshFolder(sendParams.getSendMessageReason());
        trackSent();
    }

    /**
     * Queuing the deletion is what continues the loop: onParamsDeleted selects the next request
     * when the row is gone.
     */
    private void onSendSuccess() {
        sentSuccessfully = true;
        ++sentCount;
        addCommand(new DeleteSendMessageParamsCmd(context, sendParams.getId()));
        refreshFolder(sendParams.getSendMessageReason());
        trackSent();
    }

    /**
     * Draft saves are not tracked. A mail category is added only for non-new mails that carry
     * transaction info.
     */
    private void trackSent() {
        if (sendParams.getSendMessageReason() != SendMessageReason.DRAFT) {
            Map<String, String> params = new HashMap<>();
            params.put("type", sendParams.getSendMessageType().getAnalyticsName());
            if (sendParams.getTransactionCategory() != null && sendParams.getSendMessageType() != SendMessageType.NEW_MAIL) {
                MailItemTransactionCategory.TransactionInfo transactionInfo = sendParams.getTransactionCategory().getTransactionInfo();
                if (transactionInfo != null) {
                    params.put("mail_category", transactionInfo.getName());
                }
            }
            sendAnalyticsEvent(context, params);
        }
    }

    @Analytics
    private void sendAnalyticsEvent(Context context, @Analytics.Param Map<String, String> params) {
        // Params are copied into a LinkedHashMap before logging; a DummyContext logs nothing.
        Map<String, String> internalParams = new LinkedHashMap<>();
        internalParams.putAll(params);
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Message_Sent_Event", internalParams);
        }
    }

    /**
     * For an expanded error the description becomes the notification subtext and the data becomes
     * the state message. Otherwise the SIMPLE_ERROR data from the command's own result is used for
     * both. The notification is marked editable.
     */
    private <T> void handleBadMessage(Command<?, T> command, T result, NotificationContext.NotificationContextBuilder builder) {
        String subText;
        String stateMessage;
        if (result instanceof MailCommandStatus.EXPANDED_SIMPLE_ERROR) {
            MailCommandStatus.EXPANDED_SIMPLE_ERROR expandedError = (MailCommandStatus.EXPANDED_SIMPLE_ERROR) result;
            subText = expandedError.getDescription();
            stateMessage = expandedError.getData();
        } else {
            stateMessage = (String) ((CommandStatus.SIMPLE_ERROR) command.getResult()).getData();
            subText = stateMessage;
        }
        builder.setSubText(stateMessage).setEditable();
        updateState(SendMessageState.BAD_MESSAGE_ERROR, stateMessage, subText);
        showNotification(NotificationType.SKIPPABLE_ERROR, builder.build());
        hasSkippableError = true;
        errorParams = sendParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, hasSkippableError));
    }

    /**
     * Only a deletion that removed exactly one row selects the next request. A null result or any
     * other count queues nothing, and the run ends.
     */
    private <T> void onParamsDeleted(T result) {
        if (result != null && ((AsyncDbHandler.CommonResponse) result).getCount() == 1) {
            addCommand(new SelectFirstSendMessagePersistParamsCmd(context, hasSkippableError));
        }
    }

    private boolean isFailureStatus(Object result) {
        return result instanceof MailCommandStatus.EMPTY_RESULT_ERROR || result instanceof CommandStatus.CANCELLED;
    }

    /**
     * Sends with the first loaded profile whose login equals the request's login. If none matches,
     * nothing is queued and the group ends without sending.
     */
    private <T> void onAccountsLoaded(T result) {
        if (result != null) {
            List<MailboxProfile> items = ((AsyncDbHandler.CommonResponse) result).getItems();
            if (items != null) {
                for (MailboxProfile profile : items) {
                    if (profile.getLogin().equals(sendParams.getLogin())) {
                        sendWithAccount(sendParams, new BaseMailboxContext(profile));
                        break;
                    }
                }
            }
        }
    }

    /**
     * An unsuccessful selection result is ignored. A response with no item ends the run. Otherwise
     * a new progress listener is made with the response count, and sending starts unless the host
     * already cancelled this request id.
     */
    private <T> void onParamsSelected(T result) {
        if (DatabaseCommandBase.isSuccessful(result)) {
            final AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> response =
                    (AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long>) result;
            pendingCount = response.getCount();
            if (response.getItem() == null) {
                finishSending();
            } else {
                sendParams = getResponseParams(response);
                progressListener = new SendingMailProgressListener(context, sendParams, host, pendingCount);
                if (host.isCancelled(sendParams.getId())) {
                    return;
                }
                startSending();
            }
        }
    }

    /**
     * With internet, the current mailbox is used when its login matches; otherwise accounts are
     * loaded and onAccountsLoaded picks one. Offline, old notifications are cleared and a waiting
     * notification is shown. A request stored in a skippable state shows its error instead. A job
     * is scheduled and nothing more is queued.
     */
    private void startSending() {
        if (NetworkUtils.hasInternet(context)) {
            MailboxProfile profile = dataManager.getCurrentMailbox().getProfile();
            if (profile != null && profile.getLogin().equals(sendParams.getLogin())) {
                sendWithAccount(sendParams, dataManager.getCurrentMailbox());
            } else {
                addCommand(new LoadAccountsInMailCacheCmd(context));
            }
        } else {
            NotificationContext.NotificationContextBuilder builder =
                    NotificationContext.builder().setDraft(sendParams.getSendMessageReason() == SendMessageReason.DRAFT);
            clearNotifications();
            NotificationType type = NotificationType.WAITING;
            if (sendParams.getState().isSkippable()) {
                type = NotificationType.SKIPPABLE_ERROR;
                applyErrorMessage(sendParams, builder);
            }
            showNotification(type, builder.build());
            scheduleJob();
        }
    }

    /**
     * Deletes remote attachments serially. The final status uses errorParams as a skippable error
     * if any error was skipped during the run, or else a SENT status for the last request.
     * sendParams is cleared last because the branches above read it.
     */
    private void finishSending() {
        addCommand(SerialCommand.of(new DeleteRemoteAttachesCmd(context)));
        --pendingCount;
        if (hasSkippableError) {
            NotificationContext.NotificationContextBuilder builder = NotificationContext.builder();
            applyErrorMessage(errorParams, builder);
            updateProgressStatus(errorParams, NotificationType.SKIPPABLE_ERROR, builder.build(), errorParams.getSendMessageType());
        } else if (sendParams != null) {
            NotificationContext.NotificationContextBuilder builder = NotificationContext.builder();
            builder.setDraft(sendParams.getSendMessageReason() == SendMessageReason.DRAFT);
            updateProgressStatus(sendParams, NotificationType.SENT, builder.build(), sendParams.getSendMessageType());
        }
        sendParams = null;
    }

    private SendMessagePersistParamsImpl getResponseParams(AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> response) {
        return response.getItem();
    }

    /**
     * Rebuilds the no-auth or editable flags and the stored error text from the persisted state;
     * any other state leaves the builder unchanged.
     */
    private void applyErrorMessage(SendMessagePersistParamsImpl params, NotificationContext.NotificationContextBuilder builder) {
        if (params.getState() == SendMessageState.NO_AUTH_ERROR) {
            builder.setNoAuth(true).setSubText(params.getSendingErrorMessage());
        } else if (params.getState() == SendMessageState.BAD_MESSAGE_ERROR) {
            builder.setEditable().setSubText(params.getSendingErrorMessage());
        }
    }

    private void clearNotifications() {
        host.cancelNotifications(sendParams.getGeneratedParamId(), sendParams.getLogin(), false,
                NotificationType.ERROR, NotificationType.WAITING, NotificationType.SKIPPABLE_ERROR);
    }

    /**
     * Sends the notification to the host and the same status to the progress listener, both for
     * the current request.
     */
    private void showNotification(NotificationType type, NotificationContext context) {
        host.updateNotification(sendParams, type, context);
        updateProgressStatus(sendParams, type, context, sendParams.getSendMessageType());
    }

    /**
     * Does nothing before any request is selected. A SENT status carries only the count and send
     * type; every other type also carries login, notification id, params id and message id.
     */
    private void updateProgressStatus(SendMessagePersistParamsImpl params, NotificationType type,
                                      NotificationContext context, SendMessageType sendType) {
        if (progressListener != null) {
            if (type == NotificationType.SENT) {
                progressListener.pushStatus(SendMessageProgressDetachableStatus.builder().setContext(context)
                        .setNotificationType(type).setCount(pendingCount).setSendType(sendType).build());
            } else {
                progressListener.pushStatus(SendMessageProgressDetachableStatus.builder().setContext(context)
                        .setNotificationType(type).setCount(pendingCount).setLogin(params.getLogin())
                        .setNotificationId(SendMailService.notificationId(params.getGeneratedParamId(), type))
                        .setParamsId(params.getId()).setSendingMessageId(params.getGeneratedParamId())
                        .setSendType(sendType).build());
            }
        }
    }

    private void reportResult() {
        setResult(sentCount);
    }

    /**
     * Persists the SENDING state for the current request.
     */
    private void markSending() {
        ChangeMessagePersistParamsStateCmd.Params params =
                new ChangeMessagePersistParamsStateCmd.Params(sendParams.getId(), SendMessageState.SENDING);
        addCommand(new ChangeMessagePersistParamsStateCmd(context, params));
    }

    /**
     * The transport's group must be an AttachmentManagementCommand, or the cast throws
     * ClassCastException. The listener gets the same command and then shows the first progress
     * notification.
     */
    private void sendWithAccount(SendMessagePersistParamsImpl sendParams, MailboxContext account) {
        sentSuccessfully = false;
        clearNotifications();
        CommandGroup commands = account.getTransport().sendMessage(context, account, sendParams, progressListener);
        addCommand(commands);
        attachCommand = (AttachmentManagementCommand) commands;
        progressListener.setAttachmentCommand(attachCommand);
        markSending();
        progressListener.refreshNotification();
    }

    /**
     * Updates the in-memory request and queues the same change for persistence. The second
     * argument is stored as the sending error message.
     */
    private void updateState(SendMessageState state, String subText, String stateMessage) {
        sendParams.setState(state);
        sendParams.setSendingErrorMessage(subText);
        ChangeMessagePersistParamsStateCmd.Params params =
                new ChangeMessagePersistParamsStateCmd.Params(sendParams.getId(),
                        state,
                        subText,
                        stateMessage);
        addCommand(new ChangeMessagePersistParamsStateCmd(context, params));
    }

    private void setStateWithMessage(SendMessageState state, String message) {
        updateState(state, message, message);
    }

    /**
     * Reads the volatile field once, so the null check and the cancel act on the same request even
     * if finishSending clears it meanwhile.
     */
    SendMessagePersistParamsImpl getCurrentParams() {
        SendMessagePersistParamsImpl result = sendParams;
        if (result != null) {
            host.cancelNotifications(result.getGeneratedParamId(), result.getLogin(), false, NotificationType.SENDING);
        }
        return result;
    }

    /**
     * Only on API 24 and later. A network-constrained job is scheduled for
     * SendMailServiceScheduler; scheduling again with the same job id replaces the pending job.
     */
    private void scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(new JobInfo.Builder(100,
                    new ComponentName(context, SendMailServiceScheduler.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }
    }

    public SendMessagePersistParamsImpl getSendParams() {
        return sendParams;
    }

    /**
     * The folder id is read now and captured, so the delayed refresh targets the folder open at
     * send time.
     */
    private void refreshFolder(SendMessageReason sendMessageReason) {
        final long currentFolderId = dataManager.getCurrentFolderId();
        // the two virtual folders are refreshed with a delay, scheduled mails update the scheduled folder
        if (currentFolderId == 500001L || currentFolderId == 500000L) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataManager.notifyFolderMessagesChanged(currentFolderId);
                }
            }, 500L);
        } else if (sendMessageReason == SendMessageReason.SCHEDULE) {
            dataManager.notifyFolderMessagesChanged(500014L);
        }
    }

    /**
     * && binds before ||, so this is true when attachCommand is cancelable and reports done, or
     * when the current message was sent successfully.
     */
    @Override
    public boolean isAlreadyDone() {
        return attachCommand instanceof CancelableCommand &&
                ((CancelableCommand) attachCommand).isAlreadyDone() || sentSuccessfully;
    }
}
