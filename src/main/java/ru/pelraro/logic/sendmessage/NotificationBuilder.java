/*
 * Serializable base for the per-type notification builders. Subclasses implement build and combine
 * these helpers: choosing the default cancel action from the send type, summarising recipients and
 * subject as styled text, attaching actions to phone and wearable, storing the send params id as a
 * hidden timestamp, and making a tap intent that opens the splash screen to check an account's
 * access.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

abstract class NotificationBuilder implements Serializable{
    private static final long serialVersionUID = -2268530839664732575L;

    abstract Notification build(Context context, NotificationType type, NotificationHeader header, NotificationContext notificationContext, int timeSec);

    /**
     * Redirected messages get plain CANCEL, and every other send type gets CANCEL_WITH_EDIT. A new
     * mutable list is returned, so callers can append RETRY.
     */
    ArrayList<NotificationAction> getBaseActions(NotificationHeader header) {
        ArrayList<NotificationAction> actions = new ArrayList<>();
        if (header.getSendMessageType() == SendMessageType.REDIRECT) {
            actions.add(NotificationAction.CANCEL);
        } else {
            actions.add(NotificationAction.CANCEL_WITH_EDIT);
        }
        return actions;
    }

    /**
     * Joins the parsed To, Cc and Bcc in that order and skips null or empty fields, so a header
     * with no recipients yields an empty list.
     */
    private List<String> getRecipients(NotificationHeader header) {
        List<String> receivers = new ArrayList<>();
        if (!TextUtils.isEmpty(header.getTo())) {
            receivers.addAll(parseAddresses(header.getTo()));
        }
        if (!TextUtils.isEmpty(header.getCc())) {
            receivers.addAll(parseAddresses(header.getCc()));
        }
        if (!TextUtils.isEmpty(header.getBcc())) {
            receivers.addAll(parseAddresses(header.getBcc()));
        }
        return receivers;
    }

    private List<String> parseAddresses(String addresses) {
        List<String> emails = new ArrayList<>();

        if (!TextUtils.isEmpty(addresses)) {
            // Only tokens that have an address contribute, and the value stored is the token's
            // display name.
            for (Rfc822Token token : Rfc822Tokenizer.parse(addresses)) {
                if (token.getAddress() != null) {
                    emails.add(token.getDisplayName());
                }
            }
        }

        return emails;
    }

    CharSequence getNotificationSubText(Context context, NotificationHeader header) {
        List<String> addresses = getRecipients(header);
        String subject = header.getSubject();
        String to = "";
        // Example: recipients [A, B, C] give "A" followed by and_more formatted with "2"; no
        // recipients give an empty string.
        if (addresses.size() > 0) {
            to += addresses.get(0);
        }
        if (addresses.size() > 1) {
            to += " " + context.getString(R.string.and_more, String.valueOf(addresses.size() - 1));
        }

        if (TextUtils.isEmpty(subject)) {
            subject = context.getString(R.string.mailbox_mailmessage_empty_subject);
        }

        // Both values are HTML-escaped before fromHtml, so a < or & in a name or subject shows
        // literally instead of being read as markup.
        String text = context.getString(R.string.notification_multiple_line,
                TextUtils.htmlEncode(to),
                TextUtils.htmlEncode(subject));
        return Html.fromHtml(text);
    }

    void addActionsToBuilder(Context context, NotificationType type, NotificationHeader header, NotificationCompat.Builder builder, List<NotificationAction> actions, int timeSec) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        for (NotificationAction action : actions) {
            // Separate Action objects go to the phone and to the wearable. Both resolve to the
            // same PendingIntent because the request code and intent match.
            builder.addAction(action.create(context, header, type, timeSec));
            extender.addAction(action.create(context, header, type, timeSec));
        }
        builder.extend(extender);
    }

    void addTimeToNotification(NotificationCompat.Builder builder, long time) {
        // Subtracts the id from Integer.MAX_VALUE, so a higher id gives an earlier when: id 5
        // gives 2147483642 and id 7 gives 2147483640. showWhen is off, so this made-up time is
        // never displayed.
        builder.setWhen(Integer.MAX_VALUE - time);
        builder.setShowWhen(false);
    }

    PendingIntent createOnNoAuthIntent(Context context, String login) {
        // Uses the login's hash as request code, giving one PendingIntent per account; rebuilding
        // it overwrites its extras.
        return PendingIntent.getActivity(
                context,
                login.hashCode(),
                SplashScreenActivity.createIntent(context)
                        .setAction("check_access")
                        .putExtra("account_login", login)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
        );
    }
}
