/*
 * Appends one MIME message to a named folder of an IMAPStore. The message is wrapped in a
 * MimeMessageSendObserver, which reports to the given progress listener and to a cancel observer
 * tied to this command. That wrapper, not the bare message, is what gets flagged and appended. A
 * cancellation that surfaces as CancelledCommandException ends the append quietly with the same
 * EmptyResult as success.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapAppendMessageToFolderCommand extends ImapCommand<ImapAppendMessageToFolderCommand.Params, EmptyResult> {

    private final MimeMessageSendObserver sendObserver;
    /**
     * Each command instance gets its own cancel observer, bound to this command.
     */
    private final CancelledCommandObserver<ImapAppendMessageToFolderCommand> cancelObserver = new CancelledCommandObserver<>(this);

    public ImapAppendMessageToFolderCommand(Params params, IMAPStore store, ProgressListener<ProgressData> progressListener) {
        super(params, store);
        sendObserver = new MimeMessageSendObserver(params.message);
        sendObserver.addObserver(progressListener);
        sendObserver.addObserver(cancelObserver);
    }

    @Override
    protected EmptyResult executeOnStore(IMAPStore session) throws MessagingException, IOException, CancelledException {
        return appendToFolder(session);
    }

    protected EmptyResult appendToFolder(IMAPStore session) throws MessagingException, IOException {
        try {
            // The flags are set on the wrapper because the wrapper is the object handed to
            // appendMessages.
            sendObserver.setFlags(getParams().flags, true);
            session.getFolder(getParams().folderName).appendMessages(new Message[] {sendObserver});
        } catch (CancelledCommandObserver.CancelledCommandException ignore) {

        } finally {
            // The cancel observer is detached whether the append succeeded, was cancelled or
            // threw. The progress listener stays registered.
            sendObserver.removeObserver(cancelObserver);
        }
        // A cancelled append returns the same EmptyResult as a completed one, so the caller cannot
        // tell the two apart from the result.
        return new EmptyResult();
    }

    /**
     * equals and hashCode dereference all three fields, so message, folder name and flags must be
     * non-null.
     */
    public static class Params {
        private final MimeMessage message;
        private final String folderName;
        private final Flags flags;

        public Params(MimeMessage message, String folderName, Flags flags) {
            this.message = message;
            this.folderName = folderName;
            this.flags = flags;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (!message.equals(params.message)) return false;
            if (!folderName.equals(params.folderName)) return false;
            return flags.equals(params.flags);

        }

        @Override
        public int hashCode() {
            int result = message.hashCode();
            result = 31 * result + folderName.hashCode();
            result = 31 * result + flags.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mMessage=" + message +
                    ", mFolderName='" + folderName + '\'' +
                    ", mFlags=" + flags +
                    '}';
        }
    }
}
