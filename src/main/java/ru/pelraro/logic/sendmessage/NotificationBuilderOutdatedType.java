/*
 * Builds an auto-cancelling notification saying the message is waiting for approval. Tapping it
 * fires the CANCEL_WITH_EDIT service intent for the header, even for redirect sends, and no action
 * buttons are added.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderOutdatedType extends NotificationBuilder {
    private static final long serialVersionUID = -5914402968391261062L;

    @Override
    Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        // Uses the info channel rather than the sending channel used by the other builders, and
        // sets no public version or big-text style.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelsCompat.from(context).getInfoChannelId());
        String title = context.getResources().getString(R.string.waiting_for_approval);
        CharSequence text = getNotificationSubText(context, header);
        return builder
                .setSmallIcon(R.drawable.ic_quick_notification_ico)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(context, R.color.contrast_primary))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(NotificationAction.CANCEL_WITH_EDIT.create(context, header, type, timeSec).getActionIntent())
                .build();
    }
}
