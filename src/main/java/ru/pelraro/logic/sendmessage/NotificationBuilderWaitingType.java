/*
 * Builds the ongoing notification for a message or draft queued until it can be sent, on the
 * sending channel with a big-text body. It offers the base cancel action plus RETRY as buttons.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderWaitingType extends NotificationBuilder {
    private static final long serialVersionUID = -2830911065197272533L;

    @Override
    Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_quick_notification_ico_send);
        builder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        int title;
        if (notificationContext.isDraft()) {
            title = R.string.notification_waiting_for_send_draft;
        } else {
            title = R.string.notification_waiting_for_send;
        }
        builder.setContentTitle(context.getString(title));
        CharSequence text = getNotificationSubText(context, header);
        builder.setContentText(text);
        // The notification is ongoing and has no content intent or auto-cancel, so it cannot be
        // swiped away and tapping its body does nothing; the buttons are the only way to act on
        // it.
        builder.setOngoing(true);

        List<NotificationAction> notificationActions = new ArrayList<>(getBaseActions(header));
        // Unlike the error builder, this builder adds RETRY whatever the editable flag says.
        notificationActions.add(NotificationAction.RETRY);
        addActionsToBuilder(context, type, header, builder, notificationActions, timeSec);
        addTimeToNotification(builder, header.getSendParamsId());

        // The public version is taken before the big-text style wraps the builder.
        builder.setPublicVersion(builder.build());

        return new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(context.getString(title))
                .bigText(text)
                .setSummaryText(header.getLogin()).build();
    }


}
