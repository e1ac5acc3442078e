/*
 * Reports as a Boolean whether the newest message in a named folder matches the given message.
 * Only the subject and the sent date are compared.
 */
package ru.pelraro.data.cmd.imap;

import com.google.api.client.util.Objects;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

class ImapCheckMessageInFolder extends ImapCommand<ImapCheckMessageInFolder.Params, Boolean> {

    public ImapCheckMessageInFolder(IMAPStore session, Params params) {
        super(params, session);
    }

    @Override
    protected Boolean executeOnStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return checkMessageExists(store);
    }

    protected Boolean checkMessageExists(IMAPStore session)
            throws MessagingException, IOException {
        Folder folder = session.getFolder(getParams().folderName);
        // An empty folder yields false without the folder ever being opened.
        if (folder.getMessageCount() > 0) {
            try {
                // The folder is opened read-only because the check only reads the message.
                folder.open(Folder.READ_ONLY);
                // Message numbers start at 1, so the count is also the number of the last message.
                // In a folder of 12 messages, message 12 is the one compared.
                return isSameMessage(folder.getMessage(folder.getMessageCount()));
            } finally {
                // The folder is closed even when reading the message throws.
                closeFolder(folder);
            }
        }
        return false;
    }

    private boolean isSameMessage(Message message) throws MessagingException {
        // Objects.equal treats two nulls as equal, so two messages that both lack a subject and a
        // sent date count as the same.
        return Objects.equal(getParams().message.getSubject(), message.getSubject()) &&
                Objects.equal(getParams().message.getSentDate(), message.getSentDate());
    }


    /**
     * equals and hashCode dereference both fields, so message and folder name must be non-null.
     */
    public static class Params {
        private final MimeMessage message;
        private final String folderName;

        public Params(MimeMessage message, String folderName) {
            this.message = message;
            this.folderName = folderName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (!message.equals(params.message)) return false;
            return folderName.equals(params.folderName);

        }

        @Override
        public int hashCode() {
            int result = message.hashCode();
            result = 31 * result + folderName.hashCode();
            return result;
        }
    }
}
