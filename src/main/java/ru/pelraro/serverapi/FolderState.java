/*
 * Lets a request report folder-level access problems back to whatever tracks the current folder;
 * markAccessDenied by default only clears the stored folder login.
 */
package ru.pelraro.serverapi;

/**
 * The folder state of the account a request is made for: which folder is current, and which
 * folders have lost their login.
 */
public interface FolderState {

    /**
     * The login the folder had is given up, so it has to be entered anew.
     */
    void clearFolderLogin(long folderId);

    long getFolderId();

    /**
     * The server refused the folder as not opened: its stored login is dropped, so the next access
     * asks for the folder password.
     */
    default void markAccessDenied(long folderId) {
        clearFolderLogin(folderId);
    }
}
