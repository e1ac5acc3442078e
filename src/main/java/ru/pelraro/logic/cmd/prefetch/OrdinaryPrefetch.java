/*
 * Base for prefetch commands: an authorized command bound to a mailbox context, whose login and
 * folder state come from that context. Subclasses queue work through addCommand. Once
 * stopAllCommands has been called, every later addCommand is ignored, so a stopped prefetch cannot
 * restart itself from callbacks.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class OrdinaryPrefetch extends AuthorizedCommandImpl<Object> {

    /**
     * Set once by stopAllCommands and never cleared.
     */
    private AtomicBoolean commandsStopped = new AtomicBoolean(false);
    private final MailboxContext mailboxContext;
    private long mailboxId;

    public OrdinaryPrefetch(Context context, MailboxContext profile) {
        super(context, false, MailboxContextUtil.getLogin(profile), MailboxContextUtil.asFolderState(profile));
        mailboxContext = profile;
        // Copied at construction from the context's folder id, so later changes to the context are
        // not seen here.
        mailboxId = profile.getFolderId();
    }

    public OrdinaryPrefetch(Context context, MailboxContext profile, boolean needCache) {
        super(context, needCache, MailboxContextUtil.getLogin(profile), MailboxContextUtil.asFolderState(profile));
        mailboxContext = profile;
        mailboxId = profile.getFolderId();
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public OrdinaryPrefetch(CommonDataManager dataManager, MailboxContext profile) {
        // Uses the data manager's application as the context and disables caching.
        this(dataManager.getApplication(), profile, false);
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public void addCommand(Command<?, ?> command) {
        if (!commandsStopped.get()) {
            super.addCommand(command);
        }
    }

    public void stopAllCommands() {
        commandsStopped.set(true);
        // The flag is set before removal, so any command added while the queue is being cleared is
        // dropped.
        removeAllCommands();
    }
}
