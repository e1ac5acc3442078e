/*
 * An immutable folder record whose values are fixed at construction. Its numeric id is exposed
 * through the Identifier interface, and any attempt to change it throws.
 */
package ru.pelraro.logic.content;

public final class MailBoxFolderEntryImpl
        extends ContextualMailBoxFolder
        implements MailBoxFolderEntry {

    private final Long folderId;
    private final String folderName;
    private final boolean hasParentFlag;
    private final int messagesTotal;
    private final boolean accessLimited;
    private final int unreadTotal;

    /**
     * The counts are stored as passed, with no range check.
     */
    public MailBoxFolderEntryImpl(
            Long id,
            String name,
            boolean hasParent,
            int msgCnt,
            boolean accessLimited,
            int unreadTotal) {

        this.folderId = id;
        this.folderName = name;
        this.hasParentFlag = hasParent;
        this.messagesTotal = msgCnt;
        this.accessLimited = accessLimited;
        this.unreadTotal = unreadTotal;
    }

    @Override
    public String getName() {
        return folderName;
    }

    @Override
    public boolean hasParent() {
        return hasParentFlag;
    }

    @Override
    public int getMessagesCount() {
        return messagesTotal;
    }

    @Override
    public boolean isAccessRestricted() {
        return accessLimited;
    }

    @Override
    public int getUnreadMessagesCount() {
        return unreadTotal;
    }

    /**
     * Delegates, so getId and getFolderId always agree.
     */
    @Override
    public Long getId() {
        return getFolderId();
    }

    @Override
    public void setId(Long id) {
        setFolderId(id);
    }

    public Long getFolderId() {
        return folderId;
    }

    /**
     * Always throws UnsupportedOperationException, and setId routes here too, so the id can only
     * come from the constructor.
     */
    public void setFolderId(Long folderId) {
        throw new UnsupportedOperationException("setId doesn't supported for this entry, clazz = " + getClass() + " id = " + folderId);
    }
}
