/*
 * Passes a mail id from the event's extras to the prefetcher as a hint that bodies near that mail
 * should be loaded. putMailId writes the id under the key the handler reads back, and events
 * without a mailbox are ignored.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "EmailBodyLoadedPushPrefetcherEventHandler")
public class EmailBodyLoadedPushPrefetcherEventHandler extends PrefetcherEventHandler {

    private static final Log log = Log.getLog(EmailBodyLoadedPushPrefetcherEventHandler.class);

    public EmailBodyLoadedPushPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailbox) {
        if (mailbox == null) {
            return;
        }

        // Bundle.getString returns null when the extra was never set, and that null goes to
        // onBodiesNearby unchanged.
        String mailId = getExtras().getString("EXTRA_KEY_MAIL_ID");
        getPrefetcher().onBodiesNearby(mailbox, mailId);
    }

    public static void putMailId(Bundle bundle, String mailId) {
        bundle.putString("EXTRA_KEY_MAIL_ID", mailId);
    }
}
