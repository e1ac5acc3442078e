/*
 * Clears an account's notifications during logout by handing its login to the notification
 * handler.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

/**
 * Removes the mail notifications of an account when the account is logged out, so no
 * notification leads into an account that is gone.
 */
public class NotificationCleanerLogoutObserver implements AuthAccessProcessor.LogoutObserver {

    @Override
    public void logout(String login, Context context) {
        // The clear request is built from the login alone, with no other parameters set.
        NotificationHandler.from(context).clearNotification(new ClearNotificationParams.Builder(login).build());
    }
}
