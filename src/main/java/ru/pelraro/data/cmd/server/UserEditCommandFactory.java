/*
 * Builds UserEditCommand objects, one per kind of account-setting change. Each create method wraps
 * the stored MailboxContext and its arguments in the matching params object, then pairs that
 * object with the stored Android Context. The factory keeps only these two references and changes
 * no state of its own, so one instance can create any number of commands.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;

public class UserEditCommandFactory {
    private final Context context;
    private final MailboxContext mailboxContext;


    public UserEditCommandFactory(Context context, MailboxContext mailboxContext) {
        this.context = context;
        this.mailboxContext = mailboxContext;
    }

    public UserEditCommand createMailCheckCommand(boolean enable) {
        MailCheckUserEditParams mailCheckUserEditParams = new MailCheckUserEditParams(mailboxContext, enable);
        return new UserEditCommand(context, mailCheckUserEditParams);
    }

    /**
     * First and last name go into a single params object, so both are sent in the same command.
     */
    public UserEditCommand createNameCommand(final String first, final String last) {
        NameUserEditParams nameUserEditParams = new NameUserEditParams(mailboxContext, first, last);
        return new UserEditCommand(context, nameUserEditParams);
    }

    public UserEditCommand createMetaThreadsCommand(boolean enabled) {
        MetaThreadsEditParams metaThreadsEditParams = new MetaThreadsEditParams(mailboxContext, enabled);
        return new UserEditCommand(context, metaThreadsEditParams);
    }

    public UserEditCommand createPrivacyPolicyCommand(boolean enable) {
        PrivacyPolicyUserEditParams privacyPolicyUserEditParams = new PrivacyPolicyUserEditParams(mailboxContext, enable);
        return new UserEditCommand(context, privacyPolicyUserEditParams);
    }

    public UserEditCommand createReceiveNewslettersCommand(boolean enable) {
        ReceiveNewslettersUserEditParams receiveNewslettersUserEditParams = new ReceiveNewslettersUserEditParams(mailboxContext, enable);
        return new UserEditCommand(context, receiveNewslettersUserEditParams);
    }

}
