/*
 * Maps each notification kind to the NotificationBuilder instance that renders it and forwards
 * buildNotification to that instance. It passes the constant itself, so actions carry it as the
 * notification_type extra.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

public enum NotificationType {
    ERROR(new NotificationBuilderErrorType()),
    /**
     * Shares the error builder with ERROR; the two differ only in the type value passed into
     * actions.
     */
    SKIPPABLE_ERROR(new NotificationBuilderErrorType()),
    SENDING(new NotificationBuilderSendingType()),
    WAITING(new NotificationBuilderWaitingType()),
    SENT(new NotificationBuilderEmpty()),
    LOGOUT(new NotificationBuilderEmpty()),
    OUTDATED(new NotificationBuilderOutdatedType());

    private NotificationBuilder mNotificationBuilder;


    NotificationType(NotificationBuilder notificationBuilder) {
        mNotificationBuilder = notificationBuilder;
    }

    protected NotificationBuilder getNotificationBuilder() {
        return mNotificationBuilder;
    }

    public Notification buildNotification(Context context, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        return getNotificationBuilder().build(context, this, header, notificationContext, timeSec);
    }

}
