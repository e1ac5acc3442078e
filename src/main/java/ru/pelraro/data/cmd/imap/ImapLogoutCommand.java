/*
 * Closes the given IMAP store and returns an empty result. The command takes no params.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPStore;

import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.EmptyResult;

class ImapLogoutCommand extends ImapCommand {

    public ImapLogoutCommand(IMAPStore store) {
        super(null, store);
    }

    @Override
    protected EmptyResult executeOnStore(IMAPStore store) throws MessagingException {
        store.close();
        return new EmptyResult();
    }

}
