/*
 * Callbacks the sending code uses to ask whether a queued message was cancelled and to show or
 * remove its notifications.
 */
package ru.pelraro.logic.sendmessage;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public interface SendMessageHost {
    boolean isCancelled(Long paramsId);

    void updateNotification(SendMessagePersistParamsImpl persistParams, NotificationType type, NotificationContext context);

    void cancelNotifications(String uniqMessageId, String login, boolean cancelSending, NotificationType... type);
}
