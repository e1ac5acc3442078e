/*
 * Pushes one message's local flag changes to the IMAP server. The message id is parsed into a
 * folder name and a UID, and that folder is opened read-write. Only the flags whose change bits
 * are set are written, and the folder is closed afterwards.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.mailbox.cmd.EmptyResult;

class ImapMarkMailsCommand extends ImapCommand {

    @Override
    protected Object executeOnStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return markFlags(store);
    }

   public ImapMarkMailsCommand(MailMessage mailMessage, IMAPStore store) {
        super(mailMessage, store);
    }

    protected EmptyResult markFlags(IMAPStore store) throws MessagingException, IOException {
        ImapMessageId id = getValuesConverter().parseMessageId(((MailMessage) getParams()).getId());
        ChangesBitmask changesBitmask = new ChangesBitmask.Builder(((MailMessage) getParams()).getLocalChangesBitmask()).build();
        IMAPFolder folder = (IMAPFolder) store.getFolder(id.getFolder());

        try {
            folder.open(Folder.READ_WRITE);
            IMAPMessage message = (IMAPMessage) folder.getMessageByUID(id.getUid());
            // A UID no longer in the folder yields null: nothing is written, yet an EmptyResult is
            // still returned, so the caller sees success.
            if (message != null) {
                // Bit 1 drives FLAGGED, set to the local isFlagged() value.
                if (changesBitmask.isBit1Set()) {
                    message.setFlag(Flags.Flag.FLAGGED, ((MailMessage) getParams()).isFlagged());
                }
                // SEEN is the inverse of unread: with only bit 0 set and isUnread() false, SEEN is
                // set to true and FLAGGED is left untouched.
                if (changesBitmask.isBit0Set()) {
                    message.setFlag(Flags.Flag.SEEN, !((MailMessage) getParams()).isUnread());
                }
            }
        } finally {
            // Runs on success and on any exception from open, lookup or setFlag, so the folder
            // never stays open.
            closeFolder(folder);
        }
        return new EmptyResult();
    }
}
