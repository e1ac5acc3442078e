/*
 * Fixes the content types an account observer listens to.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;

/**
 * Observes the accounts: it is told when an account or the list of accounts changes.
 */
public abstract class MailboxProfileResourceObserver extends ResourceObserver {

    public MailboxProfileResourceObserver() {
        // Both the directory and the single-item mime forms of the profile table are given, so
        // changes to the list and to one account both reach the observer.
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content." + MailboxProfile.TABLE_NAME,
                "vnd.android.cursor.item/vnd.com.my.mailbox.content." + MailboxProfile.TABLE_NAME);
    }
}
