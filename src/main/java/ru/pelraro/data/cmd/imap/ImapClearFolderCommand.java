/*
 * Empties a named IMAP folder by marking every message DELETED and expunging them, returning
 * EmptyResult.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.EmptyResult;

class ImapClearFolderCommand extends ImapCommand<String, EmptyResult> {

    public ImapClearFolderCommand(String folderName, IMAPStore store) {
        super(folderName, store);
    }

    @Override
    protected EmptyResult executeOnStore(IMAPStore session) throws MessagingException, IOException, CancelledException {
        return clearFolder(session);
    }

    protected EmptyResult clearFolder(IMAPStore session) throws MessagingException, IOException {
        // Opening read-write is required to set flags and expunge.
        final IMAPFolder folder = (IMAPFolder) session.getFolder(getParams());
        try {
            folder.open(Folder.READ_WRITE);
            // An empty folder skips flagging, since the range 1..0 would be invalid.
            if (folder.getMessageCount() > 0) {
                Flags flags = new Flags(Flags.Flag.DELETED);
                // IMAP numbers messages from 1, so 1..count covers every message. A folder of 5
                // messages gets 1 through 5 flagged.
                folder.setFlags(1, folder.getMessageCount(), flags, true);
                folder.expunge();
            }
        } finally {
            // The folder is closed in finally, even when flagging or expunging throws.
            closeFolderExpunged(folder);
        }
        return new EmptyResult();
    }
}
