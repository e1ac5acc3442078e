package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

/**
 * For the types that only take notifications away (a sent message, a logged out account): they
 * build none, so they are used to cancel, never to show.
 */
public class NotificationBuilderEmpty extends NotificationBuilder {
    private static final long serialVersionUID = 3113655012468404339L;

    @Override
    Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec) {
        return null;
    }
}
