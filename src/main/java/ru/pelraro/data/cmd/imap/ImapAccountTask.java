/*
 * Runnable that builds a mailbox context from the account's name and, on the thread that calls
 * run, executes an ImapCommandGroup for that context's login and folder state through the supplied
 * RequestArbiter.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.BaseMailboxContext;

class ImapAccountTask implements Runnable {
    final ImapTransport imapTransport;
    final Account account;
    final Context context;
    final RequestArbiter requestArbiter;

    ImapAccountTask(ImapTransport imapTransport, Account account, Context context, RequestArbiter requestArbiter) {
        this.imapTransport = imapTransport;
        this.account = account;
        this.context = context;
        this.requestArbiter = requestArbiter;
    }

    @Override
    public void run() {
        // Each run builds a new context from the account name alone, so the login and the folder
        // state both come from the same fresh profile.
        BaseMailboxContext mailboxContext = new BaseMailboxContext(new MailboxProfile(account.name));
        new ImapCommandGroup(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)).execute(requestArbiter);
    }
}
