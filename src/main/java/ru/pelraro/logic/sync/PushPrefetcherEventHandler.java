/*
 * Carries a new-mail push through a Bundle to the prefetcher. On the sending side, putPushExtras
 * flattens a push into bundle keys. When the event runs, handle rebuilds a NewMailPush from this
 * handler's extras and passes it, with the mailbox context, to the prefetcher's new-mail callback.
 * Both sides depend on the same key constants below.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.PushMessage;

public class PushPrefetcherEventHandler extends PrefetcherEventHandler {

    public PushPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    static final String EXTRA_KEY_EVENT_ID = "EXTRA_KEY_EVENT_ID";
    static final String EXTRA_KEY_PROFILE_ID = "EXTRA_KEY_PROFILE_ID";
    static final String EXTRA_KEY_SENDER = "EXTRA_KEY_SENDER";
    static final String EXTRA_KEY_MESSAGE_ID = "EXTRA_KEY_MESSAGE_ID";
    static final String EXTRA_KEY_FOLDER_ID = "EXTRA_KEY_FOLDER_ID";

    @Override
    void handle(MailboxContext context) {
        getPrefetcher().onNewMailPush(context, buildPush());
    }

    public static void putPushExtras(Bundle bundle, PushMessage push) {
        // The push must be a NewMailPush; any other PushMessage subtype throws ClassCastException
        // here.
        NewMailPush newMailPush = (NewMailPush) push;
        bundle.putInt(EXTRA_KEY_EVENT_ID, newMailPush.getEventId());
        bundle.putString(EXTRA_KEY_PROFILE_ID, newMailPush.getProfileId());
        bundle.putString(EXTRA_KEY_SENDER, newMailPush.getSender());
        bundle.putString(EXTRA_KEY_MESSAGE_ID, newMailPush.getMessageId());
        bundle.putLong(EXTRA_KEY_FOLDER_ID, newMailPush.getFolderId());
    }

    /**
     * Bundle lookups for absent keys yield null for the strings and 0 for the folder id, so a
     * bundle not filled by putPushExtras produces a push with those defaults.
     */
    private NewMailPush buildPush() {
        NewMailPush push = new NewMailPush();
        push.setProfileId(getExtras().getString(EXTRA_KEY_PROFILE_ID));
        push.setSender(getExtras().getString(EXTRA_KEY_SENDER));
        push.setMessageId(getExtras().getString(EXTRA_KEY_MESSAGE_ID));
        push.setFolderId(getExtras().getLong(EXTRA_KEY_FOLDER_ID));
        return push;
    }

}
