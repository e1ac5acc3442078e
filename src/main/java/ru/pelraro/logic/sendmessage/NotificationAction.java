/*
 * Builds the action buttons and tap targets for send-status notifications. Each constant makes a
 * PendingIntent that starts a service inside this app, with an intent action naming the operation,
 * and wraps it in a NotificationCompat action with an icon and label. The notification builders
 * choose which constants to attach and call create with the message header, the notification type
 * and timeSec, which reach the service as extras.
 */
package ru.pelraro.logic.sendmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.my.mail.R;

public enum NotificationAction {
    CANCEL_WITH_EDIT {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int timeSec) {
            // The request code is the hash of the message id, and all three constants use it.
            // Their intent actions differ, so the system still keeps them as separate
            // PendingIntents. FLAG_UPDATE_CURRENT lets a rebuilt notification for the same message
            // replace the extras, and FLAG_ONE_SHOT lets the intent fire only once.
            PendingIntent pi = PendingIntent.getService(
                    context,
                    header.getUniqMessageId().hashCode(),
                    new Intent("com.my.mail.EDIT_NEW_MAIL")
                            .putExtra("sending_message_id", header.getUniqMessageId())
                            .putExtra("params_id", header.getSendParamsId())
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", timeSec)
                            .putExtra("extra_send_type", header.getSendMessageType())
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
            );

            return new NotificationCompat.Action.Builder(R.drawable.ic_cancel, context.getString(R.string.notification_action_cancel), pi).build();

        }
    },

    CANCEL {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int timeSec) {
            // Uses the same extras and flags as CANCEL_WITH_EDIT, with the same cancel icon and
            // label; only the intent action differs.
            PendingIntent pi = PendingIntent.getService(
                    context,
                    header.getUniqMessageId().hashCode(),
                    new Intent("com.my.mail.CANCEL_MAIL")
                            .putExtra("sending_message_id", header.getUniqMessageId())
                            .putExtra("params_id", header.getSendParamsId())
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", timeSec)
                            .putExtra("extra_send_type", header.getSendMessageType())
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
            );

            return new NotificationCompat.Action.Builder(R.drawable.ic_cancel, context.getString(R.string.notification_action_cancel), pi).build();

        }
    },

    RETRY {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int timeSec) {
            // Unlike the cancel actions, no message id, params id or send type is put here, so the
            // service receives only the notification type, account and timeSec.
            PendingIntent pi = PendingIntent.getService(
                    context,
                    header.getUniqMessageId().hashCode(),
                    new Intent("com.my.mail.RETRY_MAIL")
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", timeSec)
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
            );

            return new NotificationCompat.Action.Builder(R.drawable.ic_repeat, context.getString(R.string.retry), pi).build();

        }
    };


    /**
     * Package-private, so only code in this package creates actions; each call builds a new
     * Action, and addActionsToBuilder calls it twice for every action.
     */
    abstract NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int timeSec);

}
