/*
 * Holds one immutable request for a page of mail items and lets it be compared and hashed, so
 * equal requests can be recognized. The short constructors all delegate to the full one and fill
 * in timestamp 0, userKnown false and resetNewEmailsCounter true when those are not given. The
 * copy constructors reuse every field and may swap in a new offset and limit. The account login is
 * not stored but read from the mailbox context on each call.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;

/**
 * What a load or sync of mail items asks for: the account (through its mailbox context), the
 * container the items are in (a folder id, a thread id or a search), and the page given by offset
 * and limit. The flags tune a sync: the server timestamp to compare against, whether the data must
 * be fetched anew from the server, whether the user started the load (and so knows about the new
 * mails), and whether the counter of new mails is reset.
 * <p>
 * The params are the params of commands, so two params are equal when all their parts are.
 */
public class LoadMailsParams<ID> {

    /**
     * Neither the context nor the container is null-checked; equals and hashCode treat a null one
     * as equal only to another null.
     */
    private final MailboxContext mailboxContext;
    private final ID containerId;
    private final int offset;
    private final int limit;
    private final long timestamp;
    private final boolean forceRefreshMessages;
    private final boolean userKnown;
    private final boolean resetNewEmailsCounter;

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit) {
        this(mailboxContext, containerId, offset, limit, 0L, false, false, true);
    }

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit,
                           boolean forceRefreshMessages) {
        this(mailboxContext, containerId, offset, limit, 0L, forceRefreshMessages, false, true);
    }

    /**
     * A request that carries the version of the container the caller already has.
     */
    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, long timestamp) {
        this(mailboxContext, containerId, offset, limit, timestamp, false, false, true);
    }

    /**
     * Here userKnown comes before forceRefreshMessages, the reverse of their order in the full
     * constructor, so swapped arguments still compile.
     */
    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, boolean userKnown,
                           boolean forceRefreshMessages) {
        this(mailboxContext, containerId, offset, limit, 0L, forceRefreshMessages, userKnown, true);
    }

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, long timestamp,
                           boolean forceRefreshMessages, boolean userKnown, boolean resetNewEmailsCounter) {
        this.mailboxContext = mailboxContext;
        this.containerId = containerId;
        this.offset = offset;
        this.limit = limit;
        this.timestamp = timestamp;
        this.forceRefreshMessages = forceRefreshMessages;
        this.userKnown = userKnown;
        this.resetNewEmailsCounter = resetNewEmailsCounter;
    }

    /**
     * A copy of the request, for params that add their own fields to it.
     */
    public LoadMailsParams(@NonNull LoadMailsParams<ID> params) {
        this(params, params.offset, params.limit);
    }

    /**
     * The same request for another page.
     */
    public LoadMailsParams(@NonNull LoadMailsParams<ID> params, int offset, int limit) {
        // Example: a request with offset 0 and limit 50, passed here with offset 50 and limit 50,
        // asks for the next 50 items with the same account, container and flags.
        this(params.mailboxContext, params.containerId, offset, limit, params.timestamp, params.forceRefreshMessages,
                params.userKnown, params.resetNewEmailsCounter);
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    /**
     * The login of the account the items belong to.
     */
    public String getAccount() {
        // Looked up on every call, so the result follows the context rather than a saved copy.
        return MailboxContextUtil.getLogin(mailboxContext);
    }

    public ID getContainerId() {
        return containerId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The server timestamp of the container the sync compares against; 0 when unknown.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isForceRefreshMessages() {
        return forceRefreshMessages;
    }

    public boolean isUserKnown() {
        return userKnown;
    }

    public boolean shouldResetNewEmailsCounter() {
        return resetNewEmailsCounter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class must match exactly, so a subclass instance is never equal to a plain
        // LoadMailsParams even when all shared fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoadMailsParams<?> that = (LoadMailsParams<?>) o;
        return offset == that.offset
                && limit == that.limit
                && timestamp == that.timestamp
                && forceRefreshMessages == that.forceRefreshMessages
                && userKnown == that.userKnown
                && resetNewEmailsCounter == that.resetNewEmailsCounter
                && (mailboxContext != null ? mailboxContext.equals(that.mailboxContext) : that.mailboxContext == null)
                && (containerId != null ? containerId.equals(that.containerId) : that.containerId == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal params always give equal hashes.
        int result = mailboxContext != null ? mailboxContext.hashCode() : 0;
        result = 31 * result + (containerId != null ? containerId.hashCode() : 0);
        result = 31 * result + offset;
        result = 31 * result + limit;
        // Folds the long into an int the way Long.hashCode does: for a timestamp of 2^32, the high
        // word 1 and the low word 0 XOR to 1.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (forceRefreshMessages ? 1 : 0);
        result = 31 * result + (userKnown ? 1 : 0);
        result = 31 * result + (resetNewEmailsCounter ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the account, container, page and force flag; timestamp, userKnown and the
        // counter flag are left out.
        return "LoadMailsParams{account=" + getAccount() + ", container=" + containerId + ", offset=" + offset
                + ", limit=" + limit + ", force=" + forceRefreshMessages + '}';
    }
}
