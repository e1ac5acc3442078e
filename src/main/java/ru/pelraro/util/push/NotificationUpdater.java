/*
 * Redraws the notifications of one profile from its stored new-mail pushes. updateNotificationsBar
 * builds an UpdateNotificationsCommand, whose inner UpdatePushesCommand loads the current and
 * deleted pushes. Once that command has run, showNotifications cancels the deleted letters, posts
 * one notification per remaining letter newest first, and adds a summary when two or more remain.
 * Buttons come from the configured push types through NotificationActionSupplier, and each
 * PushAction becomes a pending intent to the mail service built by NotificationIntentFactory.
 * Sound, vibration and light are set on the notification only before Android O.
 */
package ru.pelraro.util.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.PushConfigurationType;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Keeps the notification bar in step with the stored new-mail pushes of a profile: one
 * notification per letter and, for more than one letter, a summary grouping them. The
 * notifications of a profile are tagged with its login; a letter's notification id is the hash of
 * its message id.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationUpdater")
public class NotificationUpdater {

    private static final Log LOG = Log.getLog(NotificationUpdater.class);

    /**
     * Posted under the profile's tag, so every profile has its own summary with the same id.
     */
    static final int SUMMARY_NOTIFICATION_ID = 0;
    /**
     * The summary lists at most this many letters, newest first.
     */
    private static final int SUMMARY_MAX_LINES = 5;
    /**
     * The RemoteInput key that the typed reply is stored under in the reply intent.
     */
    private static final String EXTRA_REPLY_MESSAGE = "extra_reply_msg";

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;

    public NotificationUpdater(Context context) {
        // Holds the application context, so it does not keep a caller's activity.
        mContext = context.getApplicationContext();
        mNotificationManager = NotificationManagerCompat.from(mContext);
    }

    public void hideSummaryNotification(String profileId) {
        // Cancels only the summary; the letter notifications stay.
        mNotificationManager.cancel(profileId, SUMMARY_NOTIFICATION_ID);
    }

    /**
     * Removes the notifications of the deleted pushes and shows those of the pushes still stored
     * for the profile. A silent update does not sound or vibrate, it only redraws.
     */
    public ObservableFuture<Object> updateNotificationsBar(String profileId, List<NewMailPush> deletedPushes,
                                                           boolean silently) {
        // Runs through the RequestArbiter; the redraw happens inside the command, after the pushes
        // have been updated.
        return createUpdateCommand(profileId, deletedPushes, silently)
                .execute(Locator.locate(mContext, RequestArbiter.class));
    }

    public ObservableFuture<Object> updateNotificationBarSilently(String profileId, List<NewMailPush> deletedPushes) {
        return updateNotificationsBar(profileId, deletedPushes, true);
    }

    /**
     * The update as a command, for running it inside another command group.
     */
    CommandGroup createUpdateCommand(String profileId, List<NewMailPush> deletedPushes, boolean silently) {
        // Push types are read when the command is built, in UpdateNotificationsCommand's
        // constructor.
        return new UpdateNotificationsCommand(profileId, deletedPushes, silently);
    }

    static int getNotificationId(NewMailPush push) {
        // The message id's hash is also the request code of the letter's tap intent, so each
        // letter keeps its own pending intent; a null id maps to 0.
        return push.getMessageId() == null ? 0 : push.getMessageId().hashCode();
    }

    private List<PushConfigurationType> getPushTypes() {
        // Read on every call, so a configuration change applies from the next update.
        return ConfigurationRepository.getInstance(mContext).getConfiguration().getPushConfigurationTypes();
    }

    private void showNotifications(String profileId, List<Entity.NotificationData> deleted,
                                   List<Entity.NotificationData> actual, boolean silently) {
        // Deleted letters are cancelled first, even when nothing else remains.
        for (Entity.NotificationData data : deleted) {
            mNotificationManager.cancel(profileId, getNotificationId(data.getPush()));
        }
        if (actual.isEmpty()) {
            // When nothing is left, the summary is removed too and no channel is touched.
            hideSummaryNotification(profileId);
            return;
        }
        NotificationChannels channels = NotificationChannelsCompat.from(mContext);
        // The account's channel is created before anything is posted to it; from O on, a
        // notification posted to a missing channel is not shown.
        channels.initNewMessageUserChannel(profileId);
        String channelId = channels.getNewMessageChannelId(profileId);
        List<PushConfigurationType> pushTypes = getPushTypes();

        // Sorting a copy leaves the caller's list in its original order.
        List<Entity.NotificationData> sorted = new ArrayList<>(actual);
        // Newest first, so index 0 is the newest letter, which the summary uses for its time, tap
        // intent and buttons.
        Collections.sort(sorted, new NewestFirst());
        for (Entity.NotificationData data : sorted) {
            // Every remaining letter is posted again even if it is already shown; setOnlyAlertOnce
            // stops a repost from alerting a second time.
            mNotificationManager.notify(profileId, getNotificationId(data.getPush()),
                    buildMessageNotification(channelId, data, pushTypes, silently).build());
        }
        // For example, two letters give two letter notifications plus a summary; one letter gives
        // only its own notification, and any earlier summary is removed.
        if (sorted.size() > 1) {
            mNotificationManager.notify(profileId, SUMMARY_NOTIFICATION_ID,
                    buildSummaryNotification(profileId, channelId, sorted, pushTypes, silently).build());
        } else {
            hideSummaryNotification(profileId);
        }
    }

    private NotificationCompat.Builder buildMessageNotification(String channelId, Entity.NotificationData data,
                                                                List<PushConfigurationType> pushTypes, boolean silently) {
        NewMailPush push = data.getPush();
        // The sender is the title and the subject the text; when expanded, the snippet follows the
        // subject on a new line if there is one.
        NotificationCompat.Builder builder = createBuilder(channelId, push.getProfileId(), silently)
                .setContentTitle(push.getSender())
                .setContentText(push.getSubject())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(push.getSnippet() == null ? push.getSubject() : push.getSubject() + "\n" + push.getSnippet()))
                .setWhen(push.getTimestamp())
                .setContentIntent(PendingIntent.getActivity(mContext, getNotificationId(push),
                        NotificationIntentFactory.createShowMessageIntent(mContext, push), immutableFlags()));

        // A letter's buttons act on this letter's id only.
        String[] messageIds = {push.getMessageId()};
        // The letter's category chooses the push type whose phone buttons are added.
        for (PushAction action : NotificationActionSupplier.getButtons(push.getMailCategory(), pushTypes, PHONE_BUTTONS)) {
            builder.addAction(action.createAction(mContext, data, PushMessageType.SINGLE_MESSAGE, messageIds));
        }
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // Wear buttons come from the wear list of the matching push type and go on the
        // WearableExtender, not on the phone notification.
        for (PushAction action : NotificationActionSupplier.getButtons(push.getMailCategory(), pushTypes, WEAR_BUTTONS)) {
            wearableExtender.addAction(action.createAction(mContext, data, PushMessageType.SINGLE_MESSAGE, messageIds));
        }
        return builder.extend(wearableExtender);
    }

    private NotificationCompat.Builder buildSummaryNotification(String profileId, String channelId,
                                                                List<Entity.NotificationData> sorted,
                                                                List<PushConfigurationType> pushTypes, boolean silently) {
        int count = sorted.size();
        // For example, 7 letters give "7 " followed by the plural resource chosen for 7.
        String title = count + " " + mContext.getResources().getQuantityString(R.plurals.message, count);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(title)
                .setSummaryText(profileId);
        // messageIds holds every letter, so the summary's buttons act on all of them, while only
        // the first SUMMARY_MAX_LINES letters get a line.
        String[] messageIds = new String[count];
        for (int i = 0; i < count; i++) {
            NewMailPush push = sorted.get(i).getPush();
            messageIds[i] = push.getMessageId();
            if (i < SUMMARY_MAX_LINES) {
                // Sender and subject are escaped before Html.fromHtml so any markup in them shows
                // as text; String.valueOf turns a null into "null".
                style.addLine(Html.fromHtml(mContext.getString(R.string.notification_multiple_line,
                        Html.escapeHtml(String.valueOf(push.getSender())), Html.escapeHtml(String.valueOf(push.getSubject())))));
            }
        }
        NewMailPush newest = sorted.get(0).getPush();
        // The tap intent's request code is the profile's hash, so each profile's summary keeps its
        // own pending intent, which opens the folder of the newest letter.
        NotificationCompat.Builder builder = createBuilder(channelId, profileId, silently)
                .setContentTitle(title)
                .setContentText(profileId)
                .setStyle(style)
                .setNumber(count)
                .setGroupSummary(true)
                .setWhen(newest.getTimestamp())
                .setContentIntent(PendingIntent.getActivity(mContext, profileId.hashCode(),
                        NotificationIntentFactory.createShowFolderIntent(mContext, newest), immutableFlags()));
        // The summary looks up buttons with MULTIPLE_MESSAGES and NO_CATEGORIES, whatever the
        // letters' own categories are; the newest letter's data is passed, with the ids of all
        // letters.
        for (PushAction action : NotificationActionSupplier.getButtons(PushMessageType.MULTIPLE_MESSAGES,
                MailItemTransactionCategory.NO_CATEGORIES, pushTypes, PHONE_BUTTONS)) {
            // A reply is for one letter only.
            if (action != PushAction.REPLY) {
                builder.addAction(action.createAction(mContext, sorted.get(0), PushMessageType.MULTIPLE_MESSAGES, messageIds));
            }
        }
        return builder;
    }

    /**
     * The part common to the letter and summary notifications. With a PIN set, the lock screen
     * shows only that there is new mail and for which account.
     */
    private NotificationCompat.Builder createBuilder(String channelId, String profileId, boolean silently) {
        // setGroup with the profile ties the letters to the summary marked with setGroupSummary;
        // setOnlyAlertOnce keeps an update to an existing id from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_quick_notification_ico)
                .setColor(ContextCompat.getColor(mContext, R.color.contrast_primary))
                .setCategory(NotificationCompat.CATEGORY_EMAIL)
                .setSubText(profileId)
                .setGroup(profileId)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        // From O on the channel of the account decides how a notification alerts.
        if (!silently && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationConfiguration configuration = new NotificationConfiguration(mContext);
            builder.setSound(configuration.getSoundUri());
            if (configuration.isVibrationEnabled()) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
            // The light uses the configured colour and is on for 1000 ms, then off for 3000 ms.
            builder.setLights(configuration.getLightColor(), 1000, 3000);
        }
        // Checked on every build, so turning the PIN on or off applies from the next update.
        if (CommonDataManager.from(mContext).isPinEnabled()) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // The public version has a fixed title and the profile only, with no sender, subject
            // or buttons.
            builder.setPublicVersion(new NotificationCompat.Builder(mContext, channelId)
                    .setSmallIcon(R.drawable.ic_quick_notification_ico)
                    .setColor(ContextCompat.getColor(mContext, R.color.contrast_primary))
                    .setContentTitle(mContext.getString(R.string.channel_new_message))
                    .setContentText(profileId)
                    .build());
        } else {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    private static int immutableFlags() {
        // FLAG_IMMUTABLE exists from M on; FLAG_UPDATE_CURRENT makes a pending intent with the
        // same request code take the new extras.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * The reply button's intent gets the typed text filled in, so it must stay mutable.
     */
    private static int mutableFlags() {
        // FLAG_MUTABLE exists from S on, where a pending intent has to state its mutability;
        // before S, pending intents are mutable unless marked immutable.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    private static final NotificationActionSupplier.ButtonsSelector PHONE_BUTTONS = new NotificationActionSupplier.ButtonsSelector() {
        @Override
        public List<PushAction> select(PushConfigurationType pushType) {
            // The phone list of the push type.
            return pushType.getButtons();
        }
    };

    private static final NotificationActionSupplier.ButtonsSelector WEAR_BUTTONS = new NotificationActionSupplier.ButtonsSelector() {
        @Override
        public List<PushAction> select(PushConfigurationType pushType) {
            // The wear list of the push type.
            return pushType.getButtonsForWear();
        }
    };

    private static class NewestFirst implements Comparator<Entity.NotificationData> {
        @Override
        public int compare(Entity.NotificationData first, Entity.NotificationData second) {
            long firstTime = first.getPush().getTimestamp();
            long secondTime = second.getPush().getTimestamp();
            // Descending by time: compare(100, 200) returns 1, so the push at 200 comes first.
            // Comparing instead of subtracting avoids squeezing a long difference into an int.
            return firstTime < secondTime ? 1 : (firstTime == secondTime ? 0 : -1);
        }
    }

    /**
     * Loads the stored pushes of the profile with what their notifications need, then redraws
     * them. The listener registered for notification tasks is told when the redraw starts and
     * when it has ended.
     */
    private class UpdateNotificationsCommand extends CommandGroup {

        private final String mProfileId;
        private final boolean mSilently;

        UpdateNotificationsCommand(String profileId, List<NewMailPush> deletedPushes, boolean silently) {
            mProfileId = profileId;
            mSilently = silently;
            // The push types are read now and handed to the command that loads the pushes.
            addCommand(new UpdatePushesCommand(getPushTypes(), mContext, profileId, deletedPushes));
        }

        @Override
        protected Object onExecute(ExecutorSelector selector) throws JSONException {
            // The listener is located again on every run.
            ShowNotificationTaskListener listener = Locator.from(mContext).locate(ShowNotificationTaskListener.class);
            listener.onShowNotificationTaskStarted();
            try {
                return super.onExecute(selector);
            } finally {
                // The finally block makes every started call get a finished call, even when a
                // command throws.
                listener.onShowNotificationTaskFinished();
            }
        }

        @Override
        protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
            T result = super.onExecuteCommand(command, selector);
            // Other commands in the group pass through unchanged; only UpdatePushesCommand
            // triggers a redraw, using its own results.
            if (command instanceof UpdatePushesCommand) {
                UpdatePushesCommand updatePushesCommand = (UpdatePushesCommand) command;
                LOG.d("Updating notifications of " + mProfileId);
                // Runs on the thread executing the group, right after the pushes were updated.
                showNotifications(mProfileId, updatePushesCommand.getDeletedEntities(),
                        updatePushesCommand.getPushes(), mSilently);
            }
            return result;
        }
    }

    /**
     * The kind of notification buttons are configured for; the name is the one the configuration
     * uses.
     */
    public enum PushMessageType {
        /**
         * These names are the ones the configuration and the action intents use.
         */
        SINGLE_MESSAGE("single_message"),
        MULTIPLE_MESSAGES("multiple_messages");

        private final String mConfigurationName;

        PushMessageType(String configurationName) {
            mConfigurationName = configurationName;
        }

        public String getConfigurationName() {
            return mConfigurationName;
        }
    }

    /**
     * A notification button: the configuration names it, the mail service carries it out for the
     * letters of the notification. Marking read has its own service action for a single letter.
     */
    public enum PushAction {
        /**
         * MARK_READ is the only button whose single and multiple service actions differ, and its
         * summary title differs as well.
         */
        MARK_READ("mark_read", "ru.pelraro.mailapp.service.MARK_READ_MAIL_SINGLE",
                "ru.pelraro.mailapp.service.MARK_READ_MAIL", R.drawable.ic_action_read, R.string.mark_as_read,
                R.string.notification_action_mark_all_read),
        DELETE("delete", "ru.pelraro.mailapp.service.REMOVE_MAIL", "ru.pelraro.mailapp.service.REMOVE_MAIL",
                R.drawable.ic_action_delete, R.string.delete, R.string.delete),
        ARCHIVE("archive", "ru.pelraro.mailapp.service.ARCHIVE_MAIL", "ru.pelraro.mailapp.service.ARCHIVE_MAIL",
                R.drawable.ic_action_archive, R.string.archive, R.string.archive),
        SPAM("spam", "ru.pelraro.mailapp.service.MARK_SPAM_MAIL", "ru.pelraro.mailapp.service.MARK_SPAM_MAIL",
                R.drawable.ic_action_spam, R.string.mapp_mark_as_spam, R.string.mapp_mark_as_spam),
        FLAG("flag", "ru.pelraro.mailapp.service.MARK_FLAG_MAIL", "ru.pelraro.mailapp.service.MARK_FLAG_MAIL",
                R.drawable.ic_action_flag, R.string.mailbox_all_flagged, R.string.mailbox_all_flagged),
        UNSUBSCRIBE("unsubscribe", "ru.pelraro.mailapp.service.UNSUBSCRIBE", "ru.pelraro.mailapp.service.UNSUBSCRIBE",
                R.drawable.ic_unsubscribe_mailing, R.string.action_unsubscribe_label, R.string.action_unsubscribe_label),
        REPLY("reply", "ru.pelraro.mailapp.service.REPLY_MAIL", "ru.pelraro.mailapp.service.REPLY_MAIL",
                R.drawable.ic_action_reply, R.string.mailbox_reply_all_to_sender, R.string.mailbox_reply_all_to_sender) {
            /**
             * The reply is typed (or picked from the smart replies of the letter) right in the
             * notification.
             */
            @Override
            NotificationCompat.Action createAction(Context context, Entity.NotificationData data,
                                                   PushMessageType messageType, String[] messageIds) {
                List<SmartReply> smartReplies = data.getSmartReplies();
                // Without smart replies the button only accepts typed text.
                boolean hasSmartChoices = !smartReplies.isEmpty();
                Intent intent = NotificationIntentFactory.createReplyIntent(context, getServiceAction(messageType),
                        data.getPush(), hasSmartChoices, data.isSmartReplyStage());
                // A service pending intent with mutable flags, so the system can add the typed
                // text; its request code depends on the profile, the letter ids and the button.
                PendingIntent pendingIntent = PendingIntent.getService(context,
                        getRequestCode(data.getPush().getProfileId(), messageIds), intent, mutableFlags());
                String label = context.getString(getTitle(messageType));
                RemoteInput.Builder remoteInput = new RemoteInput.Builder(EXTRA_REPLY_MESSAGE).setLabel(label);
                if (hasSmartChoices) {
                    CharSequence[] choices = new CharSequence[smartReplies.size()];
                    for (int i = 0; i < choices.length; i++) {
                        choices[i] = smartReplies.get(i).getSmartReplyContent();
                    }
                    // The choices let the user send a smart reply instead of typing one.
                    remoteInput.setChoices(choices);
                }
                // setAllowGeneratedReplies(false) keeps the system from offering its own generated
                // replies.
                return new NotificationCompat.Action.Builder(getIcon(), label, pendingIntent)
                        .addRemoteInput(remoteInput.build())
                        .setAllowGeneratedReplies(false)
                        .build();
            }
        };

        private final String mConfigurationName;
        private final String mSingleServiceAction;
        private final String mMultipleServiceAction;
        @DrawableRes
        private final int mIcon;
        @StringRes
        private final int mSingleTitle;
        @StringRes
        private final int mMultipleTitle;

        PushAction(String configurationName, String singleServiceAction, String multipleServiceAction,
                   @DrawableRes int icon, @StringRes int singleTitle, @StringRes int multipleTitle) {
            mConfigurationName = configurationName;
            mSingleServiceAction = singleServiceAction;
            mMultipleServiceAction = multipleServiceAction;
            mIcon = icon;
            mSingleTitle = singleTitle;
            mMultipleTitle = multipleTitle;
        }

        public String getConfigurationName() {
            return mConfigurationName;
        }

        String getServiceAction(PushMessageType messageType) {
            // Any type other than SINGLE_MESSAGE gets the multiple action.
            return messageType == PushMessageType.SINGLE_MESSAGE ? mSingleServiceAction : mMultipleServiceAction;
        }

        @DrawableRes
        int getIcon() {
            return mIcon;
        }

        @StringRes
        int getTitle(PushMessageType messageType) {
            return messageType == PushMessageType.SINGLE_MESSAGE ? mSingleTitle : mMultipleTitle;
        }

        /**
         * The request code differs per profile, letters and button, so each button keeps its own
         * pending intent.
         */
        int getRequestCode(String profileId, String[] messageIds) {
            // For example, profile p, letters a and b, and button DELETE give ((h(p)·31 + h(a))·31
            // + h(b))·31 + h("DELETE"), with int overflow wrapping around; a null profile or id
            // hashes as "null".
            int result = String.valueOf(profileId).hashCode();
            for (String messageId : messageIds) {
                result = 31 * result + String.valueOf(messageId).hashCode();
            }
            // Adding the button's name makes two buttons on the same letters differ.
            return 31 * result + name().hashCode();
        }

        /**
         * The button for the given letters; data is the letter's (or, for a summary, the newest
         * letter's) notification data.
         */
        NotificationCompat.Action createAction(Context context, Entity.NotificationData data,
                                               PushMessageType messageType, String[] messageIds) {
            String profileId = data.getPush().getProfileId();
            // The category comes from the notification data, and the ids may cover one letter or,
            // for a summary, all of them.
            Intent intent = NotificationIntentFactory.createActionIntent(context, getServiceAction(messageType),
                    profileId, messageIds, messageType, data.getCategory());
            // Immutable, because nothing is filled into this intent when the button is pressed.
            PendingIntent pendingIntent = PendingIntent.getService(context, getRequestCode(profileId, messageIds),
                    intent, immutableFlags());
            // The title depends on the message type, so for MARK_READ a summary's button reads
            // differently from a letter's.
            return new NotificationCompat.Action.Builder(getIcon(), context.getString(getTitle(messageType)), pendingIntent)
                    .build();
        }
    }
}
