/*
 * Shows the current connection quality as a persistent notification. It is registered as a
 * ConnectionClassManager listener. Each quality change builds a SignalNotification with the icon
 * and label for that quality and the notifier's title. It posts that under the notifier's id, so
 * later changes replace the same notification, and cancelNotification removes it by that same id.
 */
package ru.pelraro.util.signal_indicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;

import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.push.NotificationChannelsCompat;

public class SignalIndicator implements ConnectionClassManager.ConnectionClassChangeListener {

    private final Context context;
    private final SignalIndicatorManager.SignalIndicatorNotifier notifier;

    public static SignalIndicator create(Context context, SignalIndicatorManager.SignalIndicatorNotifier notifier) {
        return new SignalIndicator(context, notifier);
    }

    private SignalIndicator(Context context, SignalIndicatorManager.SignalIndicatorNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    public void cancelNotification() {
        // Uses the same id as onQualityChanged, so it removes whatever notification this indicator
        // last posted.
        getNotificationManager(context).cancel(notifier.getId());
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onQualityChanged(ConnectionQuality quality) {
        SignalNotification notification = buildNotification(quality);
        String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
        Notification signalNotification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notification.getTitle())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(notification.getIconRes())
                .setContentText(notification.getText())
                .build();
        // The ongoing and no-clear flags keep the user from dismissing it; it stays until
        // cancelNotification runs or a later post replaces it.
        signalNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        getNotificationManager(context).notify(notification.getId(), signalNotification);
    }

    /**
     * Protected so a subclass can change what is shown; UNKNOWN and any quality other than the
     * four named ones fall to the default branch with the unknown icon.
     */
    protected SignalNotification buildNotification(ConnectionQuality quality) {
        switch (quality) {
            case POOR:
                return new SignalNotification(notifier.getId(), R.drawable.signal_level_poor, "Poor", notifier.getTitle());
            case MODERATE:
                return new SignalNotification(notifier.getId(), R.drawable.signal_level_moderate, "Moderate", notifier.getTitle());
            case GOOD:
                return new SignalNotification(notifier.getId(), R.drawable.signal_level_good, "Good", notifier.getTitle());
            case EXCELLENT:
                return new SignalNotification(notifier.getId(), R.drawable.signal_level_excellent, "Excellent", notifier.getTitle());
            default:
                return new SignalNotification(notifier.getId(), R.drawable.signal_level_unknown, "Unknown", notifier.getTitle());
        }
    }
}
