/*
 * Builds every intent the notification code uses. Taps start activities through createPushIntent
 * or createErrorIntent, which set the app package and start a new task. Buttons reach the mail
 * service through createActionIntent, and createReplyIntent adds what a reply needs. The extra
 * keys are package-private so the updater and handler share them, and copyDataForReply moves the
 * reply extras from a service intent to an activity intent. Each intent carries the app's package,
 * so only components of that package receive it.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.io.Serializable;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.share.NewMailParameters;

/**
 * Builds the intents behind new-mail and error notifications: the ones opening the app on the
 * letter or the folder and the ones a button sends to the mail service. The extras are the ones
 * the mail activities and the mail service read.
 */
public final class NotificationIntentFactory {

    /**
     * The account extra is shared by tap, button and reply intents and is copied by
     * copyDataForReply.
     */
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_MAILS = "mails";
    static final String EXTRA_PUSH_TYPE = "extra_push_type";
    static final String EXTRA_MAIL_CATEGORY = "extra_mail_category";
    static final String EXTRA_HAS_SMART_CHOICES = "extra_has_smart_choices";
    static final String EXTRA_HAS_STAGE_SMART_REPLY = "extra_smart_reply_stage";
    static final String EXTRA_IS_SMART_REPLY_FROM_NOTIFICATION = "extra_is_smart_reply_from_notification";
    static final String EXTRA_MAIL_HEADER_INFO = "extra_mail_header_info";
    static final String EXTRA_FROM_PUSH = "from_push";
    static final String EXTRA_ERROR_PUSH = "error_push";
    static final String EXTRA_PROFILE_ID = "profile_id";
    static final String EXTRA_FOLDER_ID = "folder_id";
    static final String EXTRA_NEW_MAIL_PARAMS = "extra_new_mail_params";

    private NotificationIntentFactory() {
    }

    /**
     * Opens the letter of the push; a letter of a thread with several letters is opened in its
     * thread.
     */
    @NonNull
    static Intent createShowMessageIntent(Context context, NewMailPush push) {
        // For example, a push with a thread id in a thread of several letters gets the thread
        // action; a push with a thread id but a single letter, or with no thread id, gets the
        // plain letter action.
        int action = push.getThreadId() != null && push.isThreadHasMultipleMessages()
                ? R.string.action_show_push_thread_message
                : R.string.action_show_push_message;
        return createPushIntent(context, context.getString(action), push);
    }

    /**
     * Opens the folder of the given push, the newest of a group of notifications.
     */
    @NonNull
    static Intent createShowFolderIntent(Context context, NewMailPush newestPush) {
        // Carries the same extras as a letter intent, with a different action; the newest letter
        // supplies the account and the header.
        return createPushIntent(context, context.getString(R.string.action_show_push_message_in_folder), newestPush);
    }

    /**
     * Opens the folder the failed action was in; the error flag tells the activity to take the
     * profile and the folder from the extras rather than from a letter.
     */
    @NonNull
    static Intent createErrorIntent(Context context, String profileId, long folderId) {
        // Uses the same action as a single-letter intent but carries no header info;
        // EXTRA_ERROR_PUSH is what sets it apart.
        return new Intent(context.getString(R.string.action_show_push_message))
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_ERROR_PUSH, true)
                .putExtra(EXTRA_PROFILE_ID, profileId)
                .putExtra(EXTRA_FOLDER_ID, folderId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The intent a notification button sends to the mail service for the given letters.
     */
    @NonNull
    static Intent createActionIntent(Context context, String serviceAction, String profileId, String[] messageIds,
                                     NotificationUpdater.PushMessageType messageType,
                                     MailItemTransactionCategory category) {
        // The category goes in as its enum name, or null when the letter has none; the message
        // type goes in as its configuration name, such as "single_message".
        return new Intent(serviceAction)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_ACCOUNT, profileId)
                .putExtra(EXTRA_MAILS, messageIds)
                .putExtra(EXTRA_PUSH_TYPE, messageType.getConfigurationName())
                .putExtra(EXTRA_MAIL_CATEGORY, category == null ? null : category.name());
    }

    /**
     * The reply button's intent also carries what the reply screen needs, for the case the reply
     * text is empty and the screen is opened instead.
     */
    @NonNull
    static Intent createReplyIntent(Context context, String serviceAction, NewMailPush push,
                                    boolean hasSmartChoices, boolean smartReplyStage) {
        // A reply is always for one letter, so the type is SINGLE_MESSAGE and the id array holds
        // only this push's message id; the header info built from the push is wrapped in
        // NewMailParameters and stored as a Serializable.
        return createActionIntent(context, serviceAction, push.getProfileId(), new String[]{push.getMessageId()},
                NotificationUpdater.PushMessageType.SINGLE_MESSAGE, push.getMailCategory())
                .putExtra(EXTRA_HAS_SMART_CHOICES, hasSmartChoices)
                .putExtra(EXTRA_HAS_STAGE_SMART_REPLY, smartReplyStage)
                .putExtra(EXTRA_IS_SMART_REPLY_FROM_NOTIFICATION, true)
                .putExtra(EXTRA_NEW_MAIL_PARAMS, (Serializable) new NewMailParameters.Builder()
                        .headerInfo(HeaderInfoBuilder.fromPush(push))
                        .build());
    }

    /**
     * Copies what the reply button's intent carries about the letter into the intent opening the
     * reply screen.
     */
    public static void copyDataForReply(Intent from, Intent to) {
        // Missing extras are copied as null, and a missing stage flag as false; the smart-choice
        // and from-notification flags are not copied.
        to.putExtra(EXTRA_ACCOUNT, from.getStringExtra(EXTRA_ACCOUNT));
        to.putExtra(EXTRA_MAILS, from.getStringArrayExtra(EXTRA_MAILS));
        to.putExtra(EXTRA_NEW_MAIL_PARAMS, from.getSerializableExtra(EXTRA_NEW_MAIL_PARAMS));
        to.putExtra(EXTRA_HAS_STAGE_SMART_REPLY, from.getBooleanExtra(EXTRA_HAS_STAGE_SMART_REPLY, false));
    }

    private static Intent createPushIntent(Context context, String action, NewMailPush push) {
        // The header info is stored as a Parcelable and the account is taken from the push;
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a notification.
        return new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MAIL_HEADER_INFO, (Parcelable) HeaderInfoBuilder.fromPush(push))
                .putExtra(EXTRA_FROM_PUSH, true)
                .putExtra(EXTRA_ACCOUNT, push.getProfileId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
