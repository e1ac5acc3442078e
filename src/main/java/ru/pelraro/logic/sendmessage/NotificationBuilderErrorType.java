/*
 * Builds the notification shown when sending a message or saving a draft fails, on the sending
 * channel with a big-text body. The title depends on the draft flag. The text comes from the
 * context's subText or from the recipient and subject summary. The tap target and the buttons
 * depend on the no-auth, retryable and editable flags.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderErrorType extends NotificationBuilder {

    private static final long serialVersionUID = 5078537493954232536L;

    @Override
    Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_quick_notification_ico);
        builder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        int errorTitle;
        if (notificationContext.isDraft()) {
            errorTitle = R.string.notification_draft_sending_error;
        } else {
            errorTitle = R.string.notification_sending_error;
        }
        // A null or empty subText falls back to the generated recipient and subject summary.
        CharSequence text = TextUtils.isEmpty(notificationContext.getSubText())
                ? getNotificationSubText(context, header)
                : notificationContext.getSubText();
        builder.setContentTitle(context.getString(errorTitle));
        builder.setContentText(text);
        builder.setSubText(header.getLogin());

        List<NotificationAction> notificationActions = new ArrayList<>(getBaseActions(header));

        // RETRY is offered as a button only when the message is not editable.
        if (!notificationContext.isEditable()) {
            notificationActions.add(NotificationAction.RETRY);
        }

        // A no-auth notification gets only the account-check tap intent and auto-cancel; no action
        // buttons are attached in this branch.
        if (notificationContext.isNoAuth()) {
            builder.setContentIntent(createOnNoAuthIntent(context, header.getLogin()));
            builder.setAutoCancel(true);
        } else {
            // Retryable takes precedence over editable. If neither is set, no content intent is
            // set, so tapping the body does nothing.
            if (notificationContext.isRetryable()) {
                builder.setContentIntent(NotificationAction.RETRY.create(context, header, type, timeSec).getActionIntent());
            } else if (notificationContext.isEditable()) {
                builder.setContentIntent(NotificationAction.CANCEL_WITH_EDIT.create(context, header, type, timeSec).getActionIntent());
            }
            addActionsToBuilder(context, type, header, builder, notificationActions, timeSec);
        }

        addTimeToNotification(builder, header.getSendParamsId());
        // The public version is taken from the builder before BigTextStyle wraps it, so it carries
        // the plain title and text.
        builder.setPublicVersion(builder.build());
        return new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(context.getString(errorTitle))
                .bigText(text)
                .setSummaryText(header.getLogin()).build();
    }
}
