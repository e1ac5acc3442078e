/*
 * Non-instantiable holder of static IMAP folder helpers.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Helpers for working with the messages of an open IMAP folder.
 */
final class ImapUtils {

    private ImapUtils() {
    }

    /**
     * The messages of the open folder with the given UIDs, in UID order. UIDs that no longer exist
     * on the server are left out, so the result may be shorter than uids.
     */
    static Message[] getMessagesByUid(IMAPFolder folder, long[] uids) throws MessagingException {
        // JavaMail returns an array as long as uids, with null wherever a UID matches no message.
        Message[] found = folder.getMessagesByUID(uids);
        List<Message> messages = new ArrayList<>(found.length);
        // Skipping those nulls keeps null entries away from callers; e.g. uids {3, 4, 5} with 4
        // gone give two messages.
        for (Message message : found) {
            if (message != null) {
                messages.add(message);
            }
        }
        return messages.toArray(new Message[0]);
    }
}
