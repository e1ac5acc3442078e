/*
 * Moves messages into INBOX by reusing the parent move group with a target folder built in memory
 * instead of loaded from the database.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;

class ImapMarkMessagesNoSpamCommandGroup extends ImapMoveMessageCommandGroup {

    public ImapMarkMessagesNoSpamCommandGroup(Context context, MailboxContext mailboxContext, String[] ids) {
        super(context, mailboxContext, createInboxFolder(mailboxContext), ids);
    }

    /**
     * The folder gets id 0, INBOX as both name and full name, and the profile login as account
     * name; the move uses the full name to find the server folder.
     */
    private static MailBoxFolder createInboxFolder(MailboxContext mailboxContext) {
        MailBoxFolder targetFolder = new MailBoxFolder();
        targetFolder.setId(0L);
        targetFolder.setName("INBOX");
        targetFolder.setFullName("INBOX");
        targetFolder.setAccountName(mailboxContext.getProfile().getLogin());
        return targetFolder;
    }

}
