/*
 * Android started service that carries out mail actions fired from notification buttons: mark
 * read, flag, spam, unsubscribe, delete or archive by moving to a folder, and reply.
 * onStartCommand hands each intent to handleIntent. That method reads the account and message ids
 * from extras, clears the matching notification, and dispatches on the action to a method that
 * wraps the work in a BaseServiceEvent subclass and logs an analytics event. access registers each
 * event with a detachable watcher and runs it through a SimpleAccessor. When the data manager
 * reports completion, the event calls remove, and the service stops itself for the latest start id
 * once the watcher is empty. Access failures reach the event, which forwards them to the service
 * to show error notifications.
 */
package ru.pelraro.mailapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.my.mail.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessEvent;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccessProcessor;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FolderResolveProcessor;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.QuasiHashSetDetachableWatcher;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SimpleAccessorWrapper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SmartReplyEvent;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.push.NotificationIntentFactory;

/**
 * Acts as the error delegate and as host for two processors, so every access failure of its events
 * ends up in the callback methods below.
 */
@LogConfig(logTag = "MailServiceImpl", logLevel = Level.D)
public class MailServiceImpl extends Service implements AccessibilityErrorDelegate,
        DataManagerAccessProcessor.Host, FolderResolveProcessor.Host, MailService {
    /**
     * Action strings matched in handleIntent. An intent carrying any action not listed here makes
     * handleIntent throw IllegalArgumentException.
     */
    public static final String ACTION_MARK_READ_MAIL = "ru.pelraro.mailapp.service.MARK_READ_MAIL";
    public static final String ACTION_MARK_READ_MAIL_SINGLE = "ru.pelraro.mailapp.service.MARK_READ_MAIL_SINGLE";
    public static final String ACTION_MARK_SPAM_MAIL = "ru.pelraro.mailapp.service.MARK_SPAM_MAIL";
    public static final String ACTION_ARCHIVE_MAIL = "ru.pelraro.mailapp.service.ARCHIVE_MAIL";
    public static final String ACTION_REPLY_MAIL = "ru.pelraro.mailapp.service.REPLY_MAIL";
    public static final String ACTION_UNSUBSCRIBE = "ru.pelraro.mailapp.service.UNSUBSCRIBE";
    /**
     * Optional extras read by the static helpers near the end of the class. When one is missing,
     * the helper returns a default ("none", false or null) instead of failing.
     */
    public static final String EXTRA_HAS_SMART_CHOICES = "extra_has_smart_choices";
    public static final String EXTRA_HAS_STAGE_SMART_REPLY = "extra_smart_reply_stage";
    public static final String EXTRA_IS_SMART_REPLY_FROM_NOTIFICATION = "extra_is_smart_reply_from_notification";
    public static final String EXTRA_PUSH_TYPE = "extra_push_type";
    public static final String EXTRA_MAIL_CATEGORY = "extra_mail_category";
    public static final String ACTION_REMOVE_MAIL = "ru.pelraro.mailapp.service.REMOVE_MAIL";
    public static final String ACTION_MARK_FLAG_MAIL = "ru.pelraro.mailapp.service.MARK_FLAG_MAIL";
    /**
     * Array of message ids. extractMails rejects a null or zero-length array, but
     * clearNotification reads it directly.
     */
    public static final String EXTRA_MAILS = "mails";
    /**
     * Account name; extractAccount throws when it is null or empty, which aborts the whole intent.
     */
    public static final String EXTRA_ACCOUNT = "account";

    private static final Log LOG = Log.getLog(MailServiceImpl.class);

    /**
     * Detachable watcher for ServiceAccessEvents
     */
    @NotNull
    private final DetachableWatcher<MailServiceImpl> mDetachableWatcher = new QuasiHashSetDetachableWatcher<MailServiceImpl>();

    /**
     * Set in onCreate; events pass through it to reach the data manager with this service as the
     * accessibility error delegate.
     */
    @NotNull
    private SimpleAccessor mAccessor;


    @NotNull
    private CommonDataManager mDataManager;

    /**
     * True only between onCreate and onDestroy. access ignores events while it is false, so
     * nothing starts during teardown.
     */
    private boolean mCreated;

    private final DataManagerAccessProcessor mDataManagerAccessProcessor = new DataManagerAccessProcessor();

    private final FolderResolveProcessor mFolderResolveProcessor = new FolderResolveProcessor();

    /**
     * Most recent start id. stopSelf(int) only stops the service when this id matches the latest
     * start, so an intent arriving while work is pending keeps the service alive.
     */
    private int mLatestStartId;

    /**
     * Overwritten by each intent. The pin, permission and accessibility error handlers read it, so
     * with overlapping intents they report the account of the last intent handled.
     */
    private String mAccount;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application object to be a MailApplication; the data manager is
        // shared with the rest of the app, not owned by the service.
        mDataManager = ((MailApplication) getApplication()).getDataManager();
        mDataManagerAccessProcessor.setHost(this);
        mFolderResolveProcessor.setHost(this);
        // The accessor gets this service and the shared data manager, so every event run through
        // it uses the same manager.
        mAccessor = new SimpleAccessorWrapper(new SimpleAccessor(this, mDataManager));
        mCreated = true;
    }

    /**
     * Entry point for every event. The event is attached to the service and run only if the
     * service is created and the watcher accepts it.
     */
    void access(@NotNull ServiceAccessEvent event) {
        // The event runs only when add hands back this very instance. Any other return value
        // leaves the new event unattached and unrun.
        if (mCreated && mDetachableWatcher.add(event) == event) {
            // Attaching first lets the event's callbacks reach the service through getService
            // while the access is running.
            event.onAttach(this);
            // The event is passed twice: once as the work to perform and once as the callback that
            // receives access errors.
            mAccessor.access(event, event);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before the null check so that both the early stop and the later stop in remove
        // use the newest id.
        mLatestStartId = startId;
        // A null intent carries no work, so this start is stopped at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        handleIntent(intent);
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // resume pending actions.
        return START_NOT_STICKY;
    }

    void handleIntent(@NotNull Intent intent) {
        // Must come before clearNotification, which reads mAccount. An empty account throws here,
        // before any notification is cleared.
        mAccount = extractAccount(intent);
        // Runs before dispatch, so the notification is cleared even when the action turns out to
        // be unknown and the method throws below.
        clearNotification(intent);

        String action = intent.getAction();
        LOG.d("action = " + action);

        if (ACTION_MARK_READ_MAIL.equals(action)) {
            // Each branch passes the same analytics values taken from extras. extractMails throws
            // on an empty id list, so the action methods always receive at least one id.
            markReadMessage(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_MARK_READ_MAIL_SINGLE.equals(action)) {
            markReadMessageSingle(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_REMOVE_MAIL.equals(action)) {
            deleteMessage(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_MARK_FLAG_MAIL.equals(action)) {
            markFlagMessage(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_MARK_SPAM_MAIL.equals(action)) {
            markSpamMessage(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_ARCHIVE_MAIL.equals(action)) {
            archiveMessage(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else
        if (ACTION_REPLY_MAIL.equals(action)) {
            // Reply takes the whole intent, because it also needs the RemoteInput text and the
            // notification flag.
            handleReplyAction(intent, mAccount);
        } else
        if (ACTION_UNSUBSCRIBE.equals(action)) {
            markUnsubscribe(mAccount, hasSmartChoices(intent), hasStageSmartReply(intent), extractPushType(intent),
                    extractCategory(intent), extractMails(intent));
        } else {
            // Thrown out of onStartCommand. No event is started and the service does not stop
            // itself for this start id.
            throw new IllegalArgumentException("unknown action in intent " + action);
        }
    }

    @Override
    public Context getContext() {
        // The service is its own context; the processors and NotificationHandler obtain it through
        // this method.
        return this;
    }

    private void clearNotification(Intent intent) {
        // Reads the raw extra without the checks done in extractMails.
        String[] mails = intent.getStringArrayExtra(MailServiceImpl.EXTRA_MAILS);
        // A reply closes the smart-reply notification of its first message; every other action
        // clears the notifications of all listed message ids for the account.
        if (MailServiceImpl.ACTION_REPLY_MAIL.equals(intent.getAction())) {
            NotificationHandler
                    .from(getContext())
                    .closeNotificationWithSmartReply(mAccount, mails[0]);
        } else {
            ClearNotificationParams clearNotificationParams = new ClearNotificationParams.Builder(mAccount)
                    .setMessageIds(mails)
                    .build();
            NotificationHandler
                    .from(getContext())
                    .clearNotification(clearNotificationParams);
        }

    }

    /**
     * Does the same work and logs the same "MarkRead" analytics as markReadMessage, so the two
     * actions look identical in analytics.
     */
    @Analytics
    public void markReadMessageSingle(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                                      @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        markReadMessageInternal(account, detailsIds);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkRead"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        // pushType can be null when the extra is absent; String.valueOf then stores the
        // four-character text "null".
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        // Analytics logging is skipped when this object is a DummyContext; the mark operation
        // above has already been started either way.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    private void markReadMessageInternal(String account, String... detailsIds) {
        // The mark operation is MarkOperation.UNREAD_UNSET for the given ids.
        access(new MarkMailsEvent(this, account, MarkOperation.UNREAD_UNSET, detailsIds));
    }

    /**
     * Handles a reply action. It requires exactly one message id, sends the typed or spoken text
     * when present, and otherwise may open the compose screen.
     */
    private void handleReplyAction(Intent intent, String account) {
        String[] mails = extractMails(intent);
        String voiceInput = getReplyInput(intent);
        // Example: an intent with ids {"a","b"} throws with "mails.length=2"; this check runs
        // after extractMails has already rejected an empty array.
        if (mails.length != 1) {
            throw new IllegalArgumentException("Can reply only 1 message, mails.length=" + mails.length);
        }
        // getReplyInput returns "" rather than null when there is no text, so isEmpty covers both
        // the missing and the blank case.
        if (!TextUtils.isEmpty(voiceInput)) {
            String mailId = mails[0];
            // A smart reply from a notification is sent through SmartReplyEvent with its own
            // analytics; any other reply goes through replyMessage and a ReplyEvent.
            if (isSmartReplyFromNotification(intent)) {
                replyMessageWithMailService(account, mailId, voiceInput, hasStageSmartReply(intent));
            } else {
                replyMessage(account, hasSmartChoices(intent), hasStageSmartReply(intent),
                        extractPushType(intent), extractCategory(intent), mailId, voiceInput);
            }
        } else {
            // Если пришел из пуша и голос не распознан, открываем экран ответа на сообщение
            boolean isFromNotification = intent.getBooleanExtra(MailServiceImpl.EXTRA_IS_SMART_REPLY_FROM_NOTIFICATION
                    , false);
            if (isFromNotification) {
                // Builds the compose screen intent for the reply action string.
                Intent writeIntent = WriteActivity.createIntentForAction(getString(R.string.action_reply))
                        .addCategory(Intent.CATEGORY_DEFAULT);
                // Limiting the intent to this app's package keeps the implicit intent from
                // resolving to another app.
                writeIntent.setPackage(getPackageName());
                // Copies the reply data from the incoming intent into the compose intent.
                NotificationIntentFactory.copyDataForReply(intent, writeIntent);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // Service context, since there is no existing task to join.
                writeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(writeIntent);
            }
        }
    }

    /**
     * Static so that notification code can test the same extra; absent means false.
     */
    public static boolean isSmartReplyFromNotification(Intent intent) {
        return intent.getBooleanExtra(EXTRA_IS_SMART_REPLY_FROM_NOTIFICATION, false);
    }

    @Analytics
    private void replyMessageWithMailService(String account, String mailId, String replyMsg, @Analytics.Param boolean stage) {
        // SmartReplyEvent receives the context and data manager directly, not only through
        // getService.
        access(new SmartReplyEvent(this, getContext(), getDataManager(), account, mailId, replyMsg));
        // Logs a separate "SmartReplyPush_Action" event with fixed Click and Send values and no
        // push type or category.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Click"));
        params.put("Type", String.valueOf("Send"));
        params.put("stage", String.valueOf(stage));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("SmartReplyPush_Action", (Map<String, String>) params);
        }
    }

    @NotNull
    String extractAccount(@NotNull Intent intent) {
        String account = intent.getStringExtra(EXTRA_ACCOUNT);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("Empty account in intent " + intent);
        }
        return account;
    }

    String[] extractMails(@NotNull Intent intent) {
        // Both null and zero-length arrays throw, so callers can read mails[0] safely after this
        // returns.
        String[] messagesIds = intent.getStringArrayExtra(EXTRA_MAILS);
        if (messagesIds == null || messagesIds.length == 0) {
            throw new IllegalArgumentException("Empty mails array in intent " + intent);
        }
        return messagesIds;
    }

    public static String getReplyInput(Intent intent) {
        // RemoteInput returns null when the intent has no remote-input results, for example when
        // the user typed or said nothing.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // The text is stored under the key "extra_reply_msg"; a missing key also leads to the
            // empty-string result.
            CharSequence charSequence = remoteInput.getCharSequence("extra_reply_msg");
            if (charSequence != null) {
                return charSequence.toString();
            }
        }
        return "";
    }

    /**
     * Called from BaseServiceEvent.onCompleted. It asks the watcher to drop the finished event and
     * stops the service when the watcher reports no events left.
     */
    void remove(AccessEvent<MailServiceImpl> event) {
        mDetachableWatcher.removeLater(event);
        if (mDetachableWatcher.size() == 0) {
            // Uses the latest start id, so if another intent arrived after the one that created
            // this event, the service keeps running.
            stopSelf(mLatestStartId);
        }
    }

    @NotNull
    @Override
    public CommonDataManager getDataManager() {
        return mDataManager;
    }

    /**
     * Shared by delete and archive; the only difference between them is the target folder id.
     */
    private void moveInternal(String account, long folderId, String... detailsIds) {
        access(new MoveMailsEvent(this, account, folderId, detailsIds));
    }

    @Override
    @Analytics
    public void deleteMessage(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                              @Analytics.Param String pushType, @Analytics.Param String category,  String... detailsIds) {
        // Deletion is carried out as a move of the messages to the fixed folder id 500002L.
        moveInternal(account, 500002L, detailsIds);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void markReadMessage(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                                  @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        markReadMessageInternal(account, detailsIds);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkRead"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void markFlagMessage(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                                @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        // Flagging uses MarkOperation.FLAG_SET through the same editor chain as mark-read.
        access(new MarkMailsEvent(this, account, MarkOperation.FLAG_SET, detailsIds));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkFlag"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void markSpamMessage(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                                @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        // Spam has its own event type; the operation it performs is decided inside that event's
        // editor chain.
        access(new MarkSpamEvent(this, account, detailsIds));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkSpam"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void markUnsubscribe(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                                @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        // Unsubscribe has its own event type, whose editor chain ends in markUnsubscribed.
        access(new MarkUnsubscribeEvent(this, account, detailsIds));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Unsubscribe"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void archiveMessage(String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                               @Analytics.Param String pushType, @Analytics.Param String category, String... detailsIds) {
        // Archiving is carried out as a move of the messages to the fixed folder id 500009L.
        moveInternal(account, 500009L, detailsIds);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Archive"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    @Override
    @Analytics
    public void replyMessage(@NotNull String account, @Analytics.Param String hasSmartReplies, @Analytics.Param boolean stage,
                               @Analytics.Param String pushType, @Analytics.Param String category, @NotNull String mailId,
                               @NotNull String voiceInput) {
        // Sends the reply text through the data manager's replyToMessage, not through the mails
        // editor.
        access(new ReplyEvent(this, account, mailId, voiceInput));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Reply"));
        params.put("hasSmartReplies", String.valueOf(hasSmartReplies));
        params.put("stage", String.valueOf(stage));
        params.put("pushType", String.valueOf(pushType));
        params.put("category", String.valueOf(category));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Push_Action", (Map<String, String>) params);
        }
    }

    /**
     * Called when the account needs a login. It shows a login-required error notification and logs
     * an analytics error event.
     */
    @Override
    @Analytics
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        LOG.d("onAuthAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.notification_error_need_login);
        // profile may be null; the notification then gets a null email.
        String email = profile != null ? profile.getLogin() : null;
        NotificationHandler.from(MailServiceImpl.this)
                .showErrorNotification(title, message, email, 0);
        // The error event is logged with an empty parameter map.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("LoginRequired_Error", params);
        }
    }

    @Override
    @Analytics
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        LOG.d("onFolderAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.notification_error_need_open_folder);
        NotificationHandler.from(MailServiceImpl.this)
                .showErrorNotification(title, message, folder.getAccountName(), folder.getId());
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("FolderPassRequired_Error", params);
        }
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        LOG.d("onPinAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.pin_required);
        // Uses mAccount, the account of the last handled intent, because this callback gets no
        // profile.
        NotificationHandler.from(MailServiceImpl.this).showErrorNotification(title, message, mAccount, 0);
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        LOG.d("onPermissionDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.permission_required);
        // The list of missing permissions is not used; one generic message is shown.
        NotificationHandler.from(MailServiceImpl.this).showErrorNotification(title, message, mAccount, 0);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        LOG.w("Data manager not ready");
        // The processor, with this service as host, decides how to handle the manager not being
        // ready.
        mDataManagerAccessProcessor.onDataManagerNotReady(callBack, dataManager);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        // Only the folder id is passed on; the callback argument is not used.
        mFolderResolveProcessor.onCannotResolveFolder(folderId);
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        LOG.d("onFolderAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.accessibility_error);
        NotificationHandler.from(MailServiceImpl.this).showErrorNotification(title, message, mAccount, 0);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        // Shows the same notification as an accessibility error.
        onAccessibilityException(callBack);
    }

    @Override
    public void onDestroy() {
        // Cleared before detaching, so any access() call made during teardown is ignored instead
        // of attaching to a dying service.
        mCreated = false;
        // Detaches all pending events so that their later callbacks find no service.
        mDetachableWatcher.detachAll();
        super.onDestroy();
    }

    /**
     * Moves messages of one account to a target folder. Equality compares the account, the folder
     * and the id array contents, with a matching hashCode.
     */
    static class MoveMailsEvent extends BaseServiceEvent {
        private static final long serialVersionUID = -8883068541021731300L;
        private final String[] mMails;
        private final long mFolder;
        private final String mAccount;

        MoveMailsEvent(MailServiceImpl service, @NotNull String account, long folder, @NotNull String... messages) {
            super(service);
            mAccount = account;
            mFolder = folder;
            mMails = messages;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The editor uses an empty folder list, a profile built from the account name alone,
            // and this event as the completion callback so that remove runs. withoutAccessCheck
            // gets the current folder id; moveToFolder is the final call that starts the work.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                        .edit(getService().getDataManager())
                        .withCustomProfile(new MailboxProfile(mAccount, null))
                        .withCallback(this)
                        .withAccessCallBack(holder)
                        .withoutAccessCheck(getService().getDataManager().getCurrentFolderId())
                        .moveToFolder(mFolder);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MoveMailsEvent)) return false;
            MoveMailsEvent that = (MoveMailsEvent) o;
            if (mFolder != that.mFolder) return false;
            if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
                return false;
            // Arrays.equals compares element by element, so two events built from separate arrays
            // holding the same ids are equal.
            return Arrays.equals(mMails, that.mMails);
        }

        @Override
        public int hashCode() {
            int result = mAccount != null ? mAccount.hashCode() : 0;
            // Folds the long into an int the same way as Long.hashCode: a folder id of 500002 has
            // zero high bits, so it adds exactly 500002 before the next step.
            result = 31 * result + (int) (mFolder ^ (mFolder >>> 32));
            result = 31 * result + Arrays.hashCode(mMails);
            return result;
        }
    }

    /**
     * Applies one MarkOperation to messages of one account. It declares no equals or hashCode of
     * its own, unlike the move and reply events.
     */
    static class MarkMailsEvent extends BaseServiceEvent {
        private static final long serialVersionUID = -4420548905855566467L;
        private final String[] mMails;
        private final MarkOperation mMethod;
        private final String mAccount;

        MarkMailsEvent(MailServiceImpl service, @NotNull String account, MarkOperation methodId, @NotNull String... messages) {
            super(service);
            mAccount = account;
            mMails = messages;
            mMethod = methodId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Same editor chain as MoveMailsEvent except for the final call, which applies mMethod
            // through mark.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                        .edit(getService().getDataManager())
                        .withCustomProfile(new MailboxProfile(mAccount, null))
                        .withCallback(this)
                        .withAccessCallBack(holder)
                        .withoutAccessCheck(getService().getDataManager().getCurrentFolderId())
                        .mark(mMethod);
        }
    }

    /**
     * Sends one reply for one message. Equality covers the account, the message id and the reply
     * text, so two different texts for the same message are not equal.
     */
    static class ReplyEvent extends BaseServiceEvent {
        private static final long serialVersionUID = -1973671174357659153L;
        private final String mAccount;
        private final String mMailId;
        private final String mReplyVoiceInput;

        ReplyEvent(MailServiceImpl service, @NotNull String account, @NotNull String mailId, @NotNull String voiceInput) {
            super(service);
            mAccount = account;
            mMailId = mailId;
            mReplyVoiceInput = voiceInput;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Passes the holder for access errors and this event as the callback, so completion
            // flows to onCompleted like the editor-based events.
            getService().getDataManager().replyToMessage(holder, mAccount, mMailId, mReplyVoiceInput, this);
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ReplyEvent)) return false;

            ReplyEvent that = (ReplyEvent) o;

            if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
                return false;
            if (mMailId != null ? !mMailId.equals(that.mMailId) : that.mMailId != null)
                return false;
            return mReplyVoiceInput != null ? mReplyVoiceInput.equals(that.mReplyVoiceInput) : that.mReplyVoiceInput == null;
        }

        @Override
        public int hashCode() {
            int result = mAccount != null ? mAccount.hashCode() : 0;
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mReplyVoiceInput != null ? mReplyVoiceInput.hashCode() : 0);
            return result;
        }
    }

    /**
     * Tri-state value for analytics: "true" or "false" when the extra is present, "none" when it
     * is absent. hasExtra is needed because getBooleanExtra alone cannot tell absent from false.
     */
    public static String hasSmartChoices(Intent intent) {
        return intent.hasExtra(EXTRA_HAS_SMART_CHOICES) ? String.valueOf(intent.getBooleanExtra(EXTRA_HAS_SMART_CHOICES, false)) : "none";
    }

    /**
     * Absent extra means false.
     */
    public static boolean hasStageSmartReply(Intent intent) {
        return intent.getBooleanExtra(EXTRA_HAS_STAGE_SMART_REPLY, false);
    }

    /**
     * Returns null when the extra is absent; the analytics code turns that into the text "null".
     */
    public static String extractPushType(Intent intent) {
        return intent.getStringExtra(EXTRA_PUSH_TYPE);
    }

    /**
     * A missing category becomes "none", so analytics never see null for it.
     */
    public static String extractCategory(Intent intent) {
        String categoryName = intent.getStringExtra(EXTRA_MAIL_CATEGORY);
        return categoryName == null ? "none" : categoryName;
    }

    /**
     * Marks messages of one account as spam; it declares no equals or hashCode of its own.
     */
    static class MarkSpamEvent extends BaseServiceEvent {
        private static final long serialVersionUID = -6677868099468523929L;
        private final String mAccount;
        private final String[] mMails;

        MarkSpamEvent(MailServiceImpl service, @NotNull String account, @NotNull String... message) {
            super(service);
            mAccount = account;
            mMails = message;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Same setup as the other editor events with the builder calls in a different order,
            // ending with perform() and no explicit mark or move argument.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                        .edit(getService().getDataManager())
                        .withCustomProfile(new MailboxProfile(mAccount, null))
                        .withoutAccessCheck(getService().getDataManager().getCurrentFolderId())
                        .withAccessCallBack(holder)
                        .withCallback(this)
                        .perform();
        }
    }

    /**
     * Unsubscribe ends the editor chain with markUnsubscribed(). There is no serialVersionUID,
     * unlike the other events.
     */
    private static class MarkUnsubscribeEvent extends BaseServiceEvent {
        private final String mAccount;
        private final String[] mMails;


        MarkUnsubscribeEvent(MailServiceImpl service, @NotNull String account, @NotNull String... message) {
            super(service);
            mAccount = account;
            mMails = message;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Same builder setup as MarkSpamEvent, finishing with markUnsubscribed() as the call
            // that starts the work.
            new EditorFactory.MailsEditorFactory(mMails, Collections.<MailBoxFolder>emptyList())
                    .edit(getService().getDataManager())
                    .withCustomProfile(new MailboxProfile(mAccount, null))
                    .withoutAccessCheck(getService().getDataManager().getCurrentFolderId())
                    .withAccessCallBack(holder)
                    .withCallback(this)
                    .markUnsubscribed();
        }
    }

    /**
     * Base of every event started by the service. It is both the data manager callback and the
     * completion listener, so a finished call ends in onCompleted. Each access-error callback is
     * forwarded to the service when getService returns one, and dropped when it returns null.
     */
    public abstract static class BaseServiceEvent extends ServiceAccessEvent implements DataManager.Callback<DataManager.OnCompleteListener>, DataManager.OnCompleteListener {
        private static final long serialVersionUID = 3207271937949135504L;

        public BaseServiceEvent(MailServiceImpl service) {
            super(service);
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {
            // Delivers the call to this event as its OnCompleteListener, which is what makes
            // onCompleted run.
            call.deliver(this);
        }

        @Override
        public void onCompleted() {
            MailServiceImpl service = getService();
            if (service != null) {
                // Lets the service drop this event and stop once no other event is pending.
                service.remove(this);
            }
        }

        @Override
        public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onAuthAccessDenied(callBack, profile);
            }
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onFolderAccessDenied(callBack, folder);
            }
        }

        @Override
        public void onPinAccessDenied(AccessCallBack callBack) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onPinAccessDenied(callBack);
            }
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onPermissionDenied(callBack, permissions);
            }
        }

        @Override
        public void onAccessibilityException(AccessCallBack callBack) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onAccessibilityException(callBack);
            }
        }

        @Override
        public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
            MailServiceImpl service = getService();
            if (service != null) {
                service.onDataManagerNotReady(callBack, dataManager);
            }
        }

        @Override
        public void onActivityNotResumed(AccessCallBack callBack) {
            MailServiceImpl service = getService();
            if (service != null) {
                // Forwards to onAccessibilityException, which is the same result the service's own
                // onActivityNotResumed produces.
                service.onAccessibilityException(callBack);
            }
        }

        @Override
        public void onCannotResolveFolder(AccessCallBack callBack, long folder) {
            MailServiceImpl service = getService();
            if (service != null) {
                // Passes the folder id on to the service, which hands it to the folder resolve
                // processor.
                service.onCannotResolveFolder(callBack, folder);
            }
        }
    }
}
