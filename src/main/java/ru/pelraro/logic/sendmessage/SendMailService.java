/*
 * Runs the outgoing-mail queue as a background service and keeps the status notifications in step
 * with it. The public static starters send intents with an action to the service. onStartCommand
 * handles edit, cancel, logout and new-mail intents at once: it stops the matching send under
 * lock, records cancelled parameter ids and cancels notifications. processIntent applies the
 * matching database change, restarts outdated messages, shows pending notifications and runs a
 * SendMessagesCommandGroup, which calls back through SendMessageHost. The current message uses one
 * shared notification id, 1111, described by the static notificationInfo; other messages use
 * per-message ids, tracked per login in the static notificationIds map.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.ChangeMessagePersistParamsStateCmd;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByLogin;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByState;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.MarkAllOutdatedMailsAsPendingCmd;
import ru.pelraro.logic.cmd.sendmessage.MarkOutdatedSendingMailsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectOutdatedSendingMessagesForNotification;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessageParamsForNotifications;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageProgressDetachableStatus;
import ru.pelraro.logic.content.SendMessageProgressReceiver;
import ru.pelraro.mailbox.cmd.CancelledException;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.ui.writemail.EditNewMailActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.background.BackgroundService;
import ru.pelraro.util.background.BackgroundServiceStarter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.SdkUtils;

@LogConfig(logLevel = Level.D, logTag = "SendMailService")
public class SendMailService extends BackgroundService implements SendMessageHost {

    private static final Log log = Log.getLog(SendMailService.class);

    /**
     * Notification ids currently shown, grouped by account login. The map is static, so the record
     * lasts for the whole process rather than one service instance, and it is only touched inside
     * the synchronized helpers below.
     */
    private static final Map<String, Set<Integer>> notificationIds = new HashMap<>();
    /**
     * Holds the message shown under the shared id 1111 and the type it was shown with. It is
     * cleared when that shared notification is cancelled or when a skippable error is shown.
     */
    private static final SendMessageNotificationInfo notificationInfo = new SendMessageNotificationInfo();

    private static final BackgroundServiceStarter serviceStarter = new BackgroundServiceStarter(!SdkUtils.isAtLeastOreo());

    /**
     * The command group and its future for the running send. Both are set and reset under lock,
     * and they are null before the first send and after a send completes; stopMatchingSend relies
     * on that.
     */
    private SendMessagesCommandGroup commandGroup;
    private ObservableFuture sendFuture;

    /**
     * Guards commandGroup and sendFuture, which the onStartCommand handlers read while
     * processIntent waits on the send.
     */
    private final Object lock = new Object();

    /**
     * Parameter ids the user cancelled or sent to edit. onStartCommand handlers add them, the
     * command group queries them through isCancelled, and processIntent removes an id once its row
     * is changed. The set is concurrent, so none of these calls needs a lock.
     */
    private final ConcurrentSkipListSet<Long> cancelledParamIds = new ConcurrentSkipListSet<>();

    public SendMailService() {
        super("SendMailService", true, true);
    }

    /**
     * Edit, cancel, logout and new-mail actions are handled here first, so the running send can be
     * stopped and the notifications changed straight away. The intent then goes to the base class.
     * START_REDELIVER_INTENT asks the system to deliver it again if the service is killed before
     * finishing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d("onStartCommand()" + intent + " " + flags);
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.my.mail.EDIT_NEW_MAIL")) {
                onEditNewMail(intent);
            } else if (intent.getAction().equals("com.my.mail.CANCEL_MAIL")) {
                onCancelMail(intent);
            } else if (intent.getAction().equals("com.my.mail.ACCOUNT_LOGOUT")) {
                onAccountLogout(intent);
            } else if (intent.getAction().equals("com.my.mail.SEND_NEW_MAIL")) {
                handleSendNewMail(intent);
            }
        }
        super.onStartCommand(intent, flags, startId);
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Acts only when some notification is already tracked. It removes any ERROR notification for
     * the new message, including the shared one, and then shows a singleSending WAITING
     * notification. That notification is marked as a draft when the header's reason is DRAFT.
     */
    private void handleSendNewMail(Intent intent) {
        Serializable s = intent.getSerializableExtra("notification_header");
        if (s != null && !getAllNotificationIds().isEmpty()) {
            NotificationHeader header = (NotificationHeader) s;
            NotificationContext context = NotificationContext.builder().setDraft(header.getSendMessageReason() == SendMessageReason.DRAFT).build();
            cancelNotifications(header.getUniqMessageId(), header.getLogin(), true, NotificationType.ERROR);
            showNotification(header, NotificationType.WAITING, context, true);
        }
    }

    /**
     * Every intent runs the whole pass, with or without an action: outdated marking, the action's
     * database change, restarting outdated messages, showing pending notifications and sending the
     * queue. Each database command is awaited with get() before the next one starts. A
     * CancelledException is only logged. Any other failure marks the current message as
     * SENDING_EXCEPTION_ERROR, and the finally block then deletes every row in that state.
     */
    @Override
    protected void processIntent(Intent intent) {
        log.d("onHandleIntent()" + intent);
        try {
            RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
            // -1 means the intent carries no parameter id, so the edit and cancel row changes are
            // skipped.
            long sendingParamId = intent.getLongExtra("params_id", -1);
            // Runs first, with the configured cache TTL as its timeout, so the outdated selections
            // below see its result.
            markOutdatedSending(arbiter);
            if (intent.getAction() != null) {
                if (sendingParamId >= 0) {
                    // The row is about to be set to EDIT or deleted, so the in-memory cancel mark
                    // added by onStartCommand is no longer needed.
                    removeCancelledParam(sendingParamId);
                    if (intent.getAction().equals("com.my.mail.EDIT_NEW_MAIL")) {
                        ChangeMessagePersistParamsStateCmd.Params editParams = new ChangeMessagePersistParamsStateCmd.Params(sendingParamId, SendMessageState.EDIT);
                        new ChangeMessagePersistParamsStateCmd(getApplicationContext(), editParams).execute(arbiter).get();
                    } else if (intent.getAction().equals("com.my.mail.CANCEL_MAIL")) {
                        new DeleteSendMessageParamsCmd(getApplicationContext(), sendingParamId).execute(arbiter).get();
                    }
                }
                if (intent.getAction().equals("com.my.mail.ACCOUNT_LOGOUT")) {
                    String login = intent.getStringExtra("account");
                    new DeleteAllSendMessageParamsCmdByLogin(getApplicationContext(), login).execute(arbiter).get();
                }
                // The outdated rows are selected, and their notifications cancelled, before the
                // delete removes every OUTDATED row.
                if ("com.my.mail.DELETE_OUTDATED_MAILS".equals(intent.getAction())) {
                    showOutdatedNotifications(selectOutdatedMessages(arbiter));
                    new DeleteAllSendMessageParamsCmdByState(getApplicationContext(), SendMessageState.OUTDATED).execute(arbiter).get();
                }
                // The outdated rows are selected and their notifications cancelled in the same
                // way, but the rows are then set back to pending instead of being deleted.
                if ("com.my.mail.SEND_OUTDATED_MAILS".equals(intent.getAction())) {
                    showOutdatedNotifications(selectOutdatedMessages(arbiter));
                    new MarkAllOutdatedMailsAsPendingCmd(getApplicationContext()).execute(arbiter).get();
                }
            }
            // Each row still outdated at this point has its WAITING or ERROR notification replaced
            // by an OUTDATED one.
            restartOutdatedSending(selectOutdatedMessages(arbiter));
            // One list serves two purposes: it drives the pending notifications, and its size is
            // passed to the command group.
            List<SendMessagePersistParamsImpl> params = queryNotificationParams();
            showPendingNotifications(params);
            // The group and its future are set together under lock, so stopMatchingSend never sees
            // a group without its future.
            synchronized (lock) {
                commandGroup = new SendMessagesCommandGroup(getApplicationContext(), this, params.size());
                sendFuture = commandGroup.execute(arbiter);
            }
            // Blocks until the whole group finishes. The result is read as an Integer, and the
            // send sound plays only when it is positive.
            Object result = sendFuture.get();
            if (result != null && (Integer) result > 0) {
                SoundService.from(this).play(Sounds.sendSound());
            }
            synchronized (lock) {
                commandGroup = null;
                sendFuture = null;
            }
        } catch (CancelledException ex) {
            log.e("Command was cancelled during send", ex);
        } catch (Exception e) {
            log.e("Exception during send", e);
            // markSendingError reads commandGroup, so it runs under the same lock as
            // stopMatchingSend.
            synchronized (lock) {
                markSendingError();
            }
        } finally {
            // Runs on every path, so a row marked SENDING_EXCEPTION_ERROR just above is deleted in
            // the same pass.
            deleteFailedParams();
        }
    }

    /**
     * Cancels each row's OUTDATED notification, using its generated param id as the message id.
     * cancelSending is false, so a row that owns the shared slot keeps that notification on
     * screen.
     */
    private void showOutdatedNotifications(List<SendMessagePersistParamsImpl> outdated) {
        for (SendMessagePersistParamsImpl data : outdated) {
            cancelNotifications(data.getGeneratedParamId(), data.getLogin(), false, NotificationType.OUTDATED);
        }
    }

    /**
     * The configured cache TTL doubles as the age limit passed to the command.
     */
    private void markOutdatedSending(RequestArbiter arbiter) throws ExecutionException, InterruptedException {
        long outdatedTimeout = ConfigurationRepository.getInstance(getApplicationContext()).getConfiguration().getCacheTtl();
        new MarkOutdatedSendingMailsCmd(getApplicationContext(), outdatedTimeout).execute(arbiter).get();
    }

    private List<SendMessagePersistParamsImpl> selectOutdatedMessages(RequestArbiter arbiter) throws ExecutionException, InterruptedException {
        return new SelectOutdatedSendingMessagesForNotification(getApplicationContext()).execute(arbiter).get().getItems();
    }

    /**
     * For each outdated row, this removes its WAITING and ERROR notifications and shows an
     * OUTDATED one. Because singleSending is false, that notification gets the row's own id rather
     * than 1111. It then pushes an OUTDATED status through a new progress listener.
     */
    private void restartOutdatedSending(List<SendMessagePersistParamsImpl> restart) {
        NotificationContext context = NotificationContext.builder().build();
        for (SendMessagePersistParamsImpl param : restart) {
            NotificationHeader header = NotificationHeader.from(param);
            updateNotifications(header, NotificationType.WAITING, NotificationType.ERROR);
            showNotification(header, NotificationType.OUTDATED, context, false);
            new SendingMailProgressListener(getApplicationContext(), param, SendMailService.this, 0).pushStatus(SendMessageProgressDetachableStatus.builder().setNotificationType(NotificationType.OUTDATED).build());
        }
    }

    /**
     * For each type, the shared id 1111 is also cancelled in two cases: when it belongs to this
     * message, or when WAITING is requested and nothing owns the shared slot. The per-message id
     * is cancelled for every type. Example: with an empty notificationInfo, WAITING then ERROR
     * cancels 1111 once, then the WAITING id, then the ERROR id.
     */
    private void updateNotifications(NotificationHeader header, NotificationType... types) {
        for (NotificationType type : types) {
            if (notificationInfo.matches(header.getUniqMessageId(), header.getLogin()) || type == NotificationType.WAITING && !notificationInfo.hasHeader()) {
                cancelNotification(header.getLogin(), 1111);
                notificationInfo.clear();
            }
            cancelNotification(header.getLogin(), notificationId(header.getUniqMessageId(), type));
        }
    }

    private void cancelNotification(String login, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        removeNotificationId(login, notificationId);
        notificationManager.cancel(notificationId);
    }

    /**
     * Takes one snapshot of the tracked ids. A message gets a notification only when neither its
     * WAITING id nor its ERROR id is tracked. With nothing tracked and exactly one message
     * pending, nothing is shown. Only the last item is passed as singleSending. Example: three
     * pending and none tracked, items 0 and 1 get their own ids, and item 2 takes 1111 unless the
     * shared slot holds a SENDING type.
     */
    private void showPendingNotifications(List<SendMessagePersistParamsImpl> pending) {
        Set<Integer> notificationIds = getAllNotificationIds();
        boolean pendingNeverShown = notificationIds.isEmpty() && pending.size() == 1;
        if (!pendingNeverShown) {
            for (int i = 0; i < pending.size(); i++) {
                SendMessagePersistParamsImpl param = pending.get(i);
                NotificationHeader header = NotificationHeader.from(param);
                int idWaiting = notificationId(header.getUniqMessageId(), NotificationType.WAITING);
                int idError = notificationId(header.getUniqMessageId(), NotificationType.ERROR);
                boolean singleSending = (i == pending.size() - 1);
                if (!notificationIds.contains(idWaiting) && !notificationIds.contains(idError)) {
                    cancelNotifications(header.getUniqMessageId(), header.getLogin(), false, NotificationType.ERROR);
                    NotificationType type = NotificationType.WAITING;
                    NotificationContext context = NotificationContext.createDefault();
                    // Rows that failed as bad messages or without auth get a SKIPPABLE_ERROR
                    // showing the stored error text. Bad messages are also marked editable, and
                    // auth failures get the no-auth flag.
                    if (param.getState() == SendMessageState.BAD_MESSAGE_ERROR) {
                        type = NotificationType.SKIPPABLE_ERROR;
                        context = NotificationContext.builder().setEditable().setSubText(param.getSendingErrorMessage()).build();
                    } else if (param.getState() == SendMessageState.NO_AUTH_ERROR) {
                        type = NotificationType.SKIPPABLE_ERROR;
                        context = NotificationContext.builder().setNoAuth(true).setSubText(param.getSendingErrorMessage()).build();
                    }
                    showNotification(header, type, context, singleSending);
                }
            }
        }
    }

    /**
     * Returns an empty list when the query is unsuccessful or has no items. An interrupt or
     * execution failure is rethrown unchecked, and processIntent's catch then treats it as a
     * sending error.
     */
    private List<SendMessagePersistParamsImpl> queryNotificationParams() {
        List<SendMessagePersistParamsImpl> pending = new ArrayList<>();
        RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
        try {
            AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> queryResponse =
                            new SelectSendMessageParamsForNotifications(getApplicationContext()).execute(arbiter).get();
            if (DatabaseCommandBase.isSuccessful(queryResponse) && queryResponse.getItems() != null) {
                pending = queryResponse.getItems();
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        return pending;
    }


    /**
     * Host callback the command group uses to check whether a parameter id was cancelled.
     */
    @Override
    public boolean isCancelled(Long paramsId) {
        return cancelledParamIds.contains(paramsId);
    }

    private void removeCancelledParam(Long paramsId) {
        cancelledParamIds.remove(paramsId);
    }

    /**
     * A null or empty login is ignored. Here only the running send for that login is stopped and
     * its tracked notifications are cancelled; processIntent deletes the login's rows for the same
     * action.
     */
    private void onAccountLogout(Intent intent) {
        String login = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(login)) {
            stopMatchingSend(new StopSendByLogin(login));
            cancelAccountNotifications(login);
        }
    }

    /**
     * The params id is marked cancelled before the send is stopped, so the command group can see
     * the cancel through isCancelled. When the intent names its notification, that notification,
     * the message's other notifications including the shared one, and the progress status are all
     * cleared, and system dialogs are closed. If stopMatchingSend returns true (the send was
     * stopped, or no matching send is running), the editor opens; otherwise the "message sent"
     * toast is shown.
     */
    private void onEditNewMail(Intent intent) {
        logSendCancel(getSendTypeName(intent), "Edit", isFromSnackbar(intent));
        String uniqMessageId = intent.getStringExtra("sending_message_id");
        String login = intent.getStringExtra("account");
        // A missing extra gives -1, which addCancelledParam ignores.
        Long paramsId = intent.getLongExtra("params_id", -1);
        addCancelledParam(paramsId);
        NotificationType notificationType = (NotificationType) intent.getSerializableExtra("notification_type");
        int notificationId = intent.getIntExtra("notification_id", 0);
        if (uniqMessageId != null && notificationType != null && notificationId != 0) {
            removeNotificationId(login, notificationId);
            NotificationManagerCompat.from(getApplicationContext()).cancel(notificationId);
            cancelNotifications(uniqMessageId, login, true, notificationType);
            Locator.from(this).locate(SendMessageProgressReceiver.class).clearStatus();
            sendCloseSystemDialogs();
        }
        boolean alreadyDone = stopMatchingSend(new StopSendById(paramsId));
        if (alreadyDone) {
            openEditActivity(paramsId, login);
        } else {
            showMessageSentToast();
        }
    }

    private void showMessageSentToast() {
        Toast.makeText(this, com.my.mail.R.string.message_sent, Toast.LENGTH_SHORT).show();
    }


    /**
     * Follows the same steps as the edit path but does not close dialogs. The toast is shown only
     * when stopMatchingSend reports that the matching send had already finished.
     */
    private void onCancelMail(Intent intent) {
        logSendCancel(getSendTypeName(intent), "Cancel", isFromSnackbar(intent));
        String uniqMessageId = intent.getStringExtra("sending_message_id");
        Long paramsId = intent.getLongExtra("params_id", -1);
        String login = intent.getStringExtra("account");
        addCancelledParam(paramsId);
        NotificationType notificationType = (NotificationType) intent.getSerializableExtra("notification_type");
        int notificationId = intent.getIntExtra("notification_id", 0);
        if (uniqMessageId != null && notificationType != null && notificationId != 0) {
            removeNotificationId(login, notificationId);
            NotificationManagerCompat.from(getApplicationContext()).cancel(notificationId);
            cancelNotifications(uniqMessageId, login, true, notificationType);
            Locator.from(this).locate(SendMessageProgressReceiver.class).clearStatus();
        }
        boolean alreadyDone = stopMatchingSend(new StopSendById(paramsId));
        if (!alreadyDone) {
            showMessageSentToast();
        }
    }

    /**
     * Records which send type was cancelled, by which action, and whether the cancel came from a
     * snackbar. LinkedHashMap keeps that key order, and nothing is logged when the service is a
     * DummyContext.
     */
    @Analytics
    private void logSendCancel(@Analytics.Param String type,
                               @Analytics.Param String after,
                               @Analytics.Param boolean snackbar) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sendType", String.valueOf(type));
        params.put("afterAction", String.valueOf(after));
        params.put("fromSnackbar", String.valueOf(snackbar));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("SendCancel_Action", params);
        }
    }

    /**
     * Falls back to "noTypeProvided" when the intent has no send type.
     */
    private String getSendTypeName(Intent intent) {
        SendMessageType type = (SendMessageType) intent.getSerializableExtra("extra_send_type");
        return type != null ? type.name() : "noTypeProvided";
    }

    private boolean isFromSnackbar(Intent intent) {
        return intent.getBooleanExtra("extra_from_snackbar", false);
    }

    /**
     * When a group is running and its current params match, an unfinished send has its future
     * cancelled and the method returns true; an already finished one returns false. With no group,
     * no current params or no match, it returns true. Example: cancelling id 7 while id 5 is
     * sending returns true without touching the send.
     */
    private boolean stopMatchingSend(StopSendPredicate<SendMessagePersistParamsImpl> matcher) {
        synchronized (lock) {
            if (commandGroup != null) {
                SendMessagePersistParamsImpl currentParams = commandGroup.getSendParams();
                if (currentParams != null && matcher.test(currentParams)) {
                    boolean cancelled = !commandGroup.isAlreadyDone();
                    if (cancelled) {
                        sendFuture.cancel();
                        commandGroup.getCurrentParams();
                    }
                    return cancelled;
                }
            }
            return true;

        }
    }

    /**
     * -1 is the missing-extra value and is never stored.
     */
    private void addCancelledParam(Long paramsId) {
        if (paramsId != -1) {
            cancelledParamIds.add(paramsId);
        }
    }

    /**
     * The platform close-system-dialogs broadcast closes system UI such as the notification shade.
     */
    private void sendCloseSystemDialogs() {
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    /**
     * Host callback. An ERROR type also triggers an error report. A message in a skippable state
     * is not passed as singleSending, so unless the type is SENDING it keeps its own id.
     */
    @Override
    public void updateNotification(SendMessagePersistParamsImpl params, NotificationType type, NotificationContext context) {
        if (type == NotificationType.ERROR) {
            ErrorReporter.getInstance(this).report();
        }
        boolean singleSending = !params.getState().isSkippable();
        showNotification(NotificationHeader.from(params), type, context, singleSending);
    }

    /**
     * SENDING, or a singleSending message while the shared slot is not SENDING, takes id 1111 and
     * is recorded in notificationInfo. Any other case uses the per-message id, and a
     * SKIPPABLE_ERROR also empties notificationInfo. The chosen id is tracked under the login.
     * SENDING is posted through startForeground, which puts the service in the foreground.
     * Example: a singleSending WAITING while another message is SENDING gets notificationId(id,
     * WAITING).
     */
    private void showNotification(NotificationHeader header, NotificationType type, NotificationContext context, boolean singleSending) {
        int id;
        if (type == NotificationType.SENDING || singleSending && notificationInfo.getType() != NotificationType.SENDING) {
            // the current sending notification always uses the shared id
            id = 1111;
            notificationInfo.setHeader(header);
            notificationInfo.setType(type);
        } else {
            if (type == NotificationType.SKIPPABLE_ERROR) {
                id = notificationId(header.getUniqMessageId(), type);
                notificationInfo.clear();
            } else {
                id = notificationId(header.getUniqMessageId(), type);
            }
        }
        addNotificationId(header.getLogin(), id);
        Notification notification = type.buildNotification(getApplicationContext(), header, context, id);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        if (type == NotificationType.SENDING) {
            logSendingNotification(header.getSendMessageType().name());
            startForeground(id, notification);
        } else {
            notificationManager.notify(id, notification);
        }
    }

    @Analytics
    private void logSendingNotification(@Analytics.Param String type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sendType", String.valueOf(type));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("ShowSendingNotification_State", params);
        }
    }

    /**
     * Host callback. Only the first type in a call can match the shared slot, because a match uses
     * 1111 and clears notificationInfo, so later types fall back to per-message ids. A SENDING
     * type stops the foreground state, removing its notification, when the message owned the slot
     * or cancelSending is set. Other types cancel their id unless it is the shared one and
     * cancelSending is false.
     */
    @Override
    public void cancelNotifications(String uniqMessageId, String login, boolean cancelSending, NotificationType... types) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        for (NotificationType type : types) {
            int id;
            boolean sendingNotification = notificationInfo.matches(uniqMessageId, login);
            if (sendingNotification) {
                id = 1111;
                notificationInfo.clear();
            } else {
                id = notificationId(uniqMessageId, type);
            }
            if (type == NotificationType.SENDING) {
                if (sendingNotification || cancelSending) {
                    removeNotificationId(login, 1111);
                    stopForeground(true);
                }
            } else if (!sendingNotification || cancelSending) {
                removeNotificationId(login, id);
                notificationManager.cancel(id);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context. The data URI carries the param id, so intents for different messages are not equal.
     */
    private void openEditActivity(long paramId, String account) {
        Intent editMail = WriteActivity.createIntent(getApplicationContext(), EditNewMailActivity.class);
        editMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        editMail.setData(Uri.parse("mail://" + paramId));
        editMail.putExtra("send_mail_persist_params_id", paramId);
        editMail.putExtra("account", account);
        getApplicationContext().startActivity(editMail);
    }

    /**
     * Deletes every row in SENDING_EXCEPTION_ERROR, whichever run marked it. An interrupt is
     * ignored, and an execution failure is rethrown unchecked.
     */
    private void deleteFailedParams() {
        RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
        try {
            new DeleteAllSendMessageParamsCmdByState(getApplicationContext(), SendMessageState.SENDING_EXCEPTION_ERROR).execute(arbiter).get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller holds lock. With no group, or a group without current params, nothing is marked.
     */
    private void markSendingError() {
        if (commandGroup != null && commandGroup.getSendParams() != null) {
            Long sendingMessageId = commandGroup.getSendParams().getId();
            ChangeMessagePersistParamsStateCmd.Params changeStateParams = new ChangeMessagePersistParamsStateCmd.Params(sendingMessageId, SendMessageState.SENDING_EXCEPTION_ERROR);
            RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
            try {
                new ChangeMessagePersistParamsStateCmd(getApplicationContext(), changeStateParams).execute(arbiter).get();
            } catch (InterruptedException ignored) {
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The per-message id is the hash of the message id joined with the type's string form, so
     * different types of one message normally get different ids. A null message id is joined as
     * the text "null".
     */
    static int notificationId(String uniqMessageId, NotificationType type) {
        return (uniqMessageId + type).hashCode();
    }

    /**
     * Creates the login's set on first use; a null login is a valid HashMap key.
     */
    private synchronized void addNotificationId(String login, Integer id) {
        Set<Integer> loginSet = notificationIds.get(login);
        if (loginSet == null) {
            loginSet = new HashSet<>();
            notificationIds.put(login, loginSet);
        }
        loginSet.add(id);
    }

    private synchronized void removeNotificationId(String login, Integer id) {
        Set<Integer> loginSet = notificationIds.get(login);
        if (loginSet != null) {
            loginSet.remove(id);
        }
    }

    /**
     * Returns a copy, so cancelAccountNotifications can remove ids while looping over it.
     */
    private synchronized Set<Integer> getNotificationIds(String login) {
        Set<Integer> loginSet = new HashSet<>();
        if (notificationIds.get(login) != null) {
            loginSet.addAll(notificationIds.get(login));
        }
        return loginSet;
    }

    /**
     * Returns the union of every login's ids as a new set, which is empty when nothing is tracked.
     */
    private synchronized Set<Integer> getAllNotificationIds() {
        Set<Integer> allSet = new HashSet<>();
        for (Map.Entry<String, Set<Integer>> entry : notificationIds.entrySet()) {
            allSet.addAll(entry.getValue());
        }
        return allSet;
    }

    /**
     * Cancels and forgets every id tracked for the login; notificationInfo is left unchanged.
     */
    private void cancelAccountNotifications(String login) {
        for (Integer id : getNotificationIds(login)) {
            NotificationManagerCompat.from(getApplicationContext()).cancel(id);
            removeNotificationId(login, id);
        }
    }

    /**
     * Matches params whose login equals the given one; two null logins count as equal.
     */
    private static class StopSendByLogin implements StopSendPredicate<SendMessagePersistParamsImpl> {
        private final String login;

        private StopSendByLogin(String login) {
            this.login = login;
        }

        @Override
        public boolean test(@NonNull SendMessagePersistParamsImpl sendMessagePersistParams) {
            return TextUtils.equals(sendMessagePersistParams.getLogin(), login);
        }
    }

    /**
     * Matches params by database id.
     */
    private static class StopSendById implements StopSendPredicate<SendMessagePersistParamsImpl> {
        private final Long paramId;

        StopSendById(Long paramId) {
            this.paramId = paramId;
        }

        @Override
        public boolean test(@NonNull SendMessagePersistParamsImpl sendMessagePersistParams) {
            return sendMessagePersistParams.getId().equals(paramId);
        }
    }

    private interface StopSendPredicate<T> {
        boolean test(@NonNull T params);
    }

    /**
     * setPackage limits the intent to this app's package.
     */
    public static void startAccountLogout(Context context, String login) {
        Intent i = new Intent(context, SendMailService.class).setAction("com.my.mail.ACCOUNT_LOGOUT")
                .putExtra("account", login).setPackage(context.getPackageName());
        serviceStarter.start(context, i);
    }

    /**
     * The header extra lets onStartCommand show a WAITING notification straight away.
     */
    public static void sendNewMail(Context context, SendMessagePersistParamsImpl params) {
        Intent i = new Intent(context, SendMailService.class).setAction("com.my.mail.SEND_NEW_MAIL")
                .putExtra("notification_header", NotificationHeader.from(params))
                .setPackage(context.getPackageName());
        serviceStarter.start(context, i);

    }

    /**
     * With no action, processIntent skips every action branch, so it only restarts outdated
     * messages and sends the pending queue.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, SendMailService.class);
        serviceStarter.start(context, i);
    }

    /**
     * processIntent cancels the outdated notifications and deletes every OUTDATED row.
     */
    public static void deleteOutdated(Context context) {
        Intent i = new Intent(context, SendMailService.class)
                .setAction("com.my.mail.DELETE_OUTDATED_MAILS")
                .setPackage(context.getPackageName());
        serviceStarter.start(context, i);
    }

    /**
     * processIntent cancels the outdated notifications and sets the outdated rows back to pending.
     */
    public static void sendOutdated(Context context) {
        Intent i = new Intent(context, SendMailService.class)
                .setAction("com.my.mail.SEND_OUTDATED_MAILS")
                .setPackage(context.getPackageName());
        serviceStarter.start(context, i);
    }
}
