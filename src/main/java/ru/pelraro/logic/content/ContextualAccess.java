/*
 * Base for access checks that need a mailbox context, which is fixed at construction and exposed
 * to subclasses.
 */
package ru.pelraro.logic.content;

public abstract class ContextualAccess implements Accessibility {
    private final MailboxContext mailboxContext;

    public ContextualAccess(MailboxContext mailboxContext) {
        this.mailboxContext = mailboxContext;
    }

    protected MailboxContext getMailboxContext() {
        return mailboxContext;
    }
}
