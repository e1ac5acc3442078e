/*
 * Sets the IMAP ANSWERED flag on one message, found by folder and UID. It opens that folder
 * read-write and closes it in a finally block whether or not the update succeeds.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.EmptyResult;

class ImapMarkMessageAsAnsweredCommand extends ImapCommand {

    @Override
    protected Object executeOnStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return markAnswered(store);
    }

    public ImapMarkMessageAsAnsweredCommand(ImapMessageId id, IMAPStore store) {
        super(id, store);
    }

    protected EmptyResult markAnswered(IMAPStore store) throws MessagingException, IOException, CancelledException {
        IMAPFolder folder = (IMAPFolder) store.getFolder(((ImapMessageId) getParams()).getFolder());

        try {
            folder.open(Folder.READ_WRITE);
            Message message = folder.getMessageByUID(((ImapMessageId) getParams()).getUid());
            // Passing true adds ANSWERED to the message's existing flags instead of replacing
            // them.
            message.setFlags(new Flags(Flags.Flag.ANSWERED), true);
        } finally {
            closeFolder(folder);
        }
        // The flag change is the only effect; the result carries no data.
        return new EmptyResult();
    }
}
