/*
 * Builds the ongoing progress notification for a message being sent or a draft being saved. It can
 * continue from a builder passed in through NotificationContext, so progress updates reuse that
 * builder's state.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderSendingType extends NotificationBuilder {

    private static final long serialVersionUID = 2380277603714484013L;

    @Override
    Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        int title;
        if (notificationContext.isDraft()) {
            title = R.string.mapp_save_draft_progress;
        } else {
            title = R.string.notification_sending_message;
        }

        NotificationCompat.Builder builder;
        // Actions are attached only to a newly created builder; a builder passed in through the
        // context keeps whatever actions it already holds.
        if (notificationContext.getBuilder() == null) {
            String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
            builder = new NotificationCompat.Builder(context, channelId);
            addActionsToBuilder(context, type, header, builder, getBaseActions(header), timeSec);
        } else {
            builder = notificationContext.getBuilder();
        }

        builder.setSmallIcon(R.drawable.ic_quick_notification_ico_send);
        builder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        builder.setContentTitle(context.getString(title));
        builder.setContentText(getNotificationSubText(context, header));
        builder.setOngoing(true);
        // Ongoing keeps the user from swiping it away, and onlyAlertOnce stops each progress
        // update from sounding or vibrating again.
        builder.setOnlyAlertOnce(true);
        // With max 100 and progress 40 the bar is 40% full; with max 0 the bar is indeterminate,
        // as it is for a default context.
        builder.setProgress(notificationContext.getProgressMax(), notificationContext.getProgress(), notificationContext.getProgressMax() == 0);
        addTimeToNotification(builder, header.getSendParamsId());
        builder.setPublicVersion(builder.build());

        return new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(context.getString(title))
                .bigText(getNotificationSubText(context, header))
                .setSummaryText(header.getLogin()).build();
    }
}
