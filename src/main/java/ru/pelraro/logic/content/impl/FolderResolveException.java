/*
 * Signals that a folder id could not be resolved for the account. It keeps the id so a handler can
 * act on that exact folder, and the message repeats it, for example "Cannot resolve folder 42".
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessibilityException;

/**
 * The folder an operation refers to cannot be found for the current account.
 */
public class FolderResolveException extends AccessibilityException {

    private static final long serialVersionUID = -3815342081707712694L;

    private final long unresolvedFolderId;

    public FolderResolveException(long unresolvedFolderId) {
        super("Cannot resolve folder " + unresolvedFolderId);
        this.unresolvedFolderId = unresolvedFolderId;
    }

    public long getUnresolvedFolderId() {
        return unresolvedFolderId;
    }
}
