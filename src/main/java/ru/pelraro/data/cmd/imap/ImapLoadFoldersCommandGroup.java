/*
 * Command group that, once its IMAP store is ready, queues one folder-loading command for the
 * mailbox profile's login. It always uses the DEFAULT strategy, so message counters are fetched.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;

class ImapLoadFoldersCommandGroup extends ImapCommandGroup {

    private final String login;
    private final ImapLoadFoldersCommand.RequestStrategy requestStrategy;

    public ImapLoadFoldersCommandGroup(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        login = mailboxContext.getProfile().getLogin();
        requestStrategy = ImapLoadFoldersCommand.RequestStrategy.DEFAULT;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // The command is created only here, so it always receives a store that the group has
        // reported ready.
        addCommand(new ImapLoadFoldersCommand(getContext(), getProviderInfo(), login, store, requestStrategy));
    }
}
