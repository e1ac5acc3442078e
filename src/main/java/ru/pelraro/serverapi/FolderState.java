package ru.pelraro.serverapi;

/**
 * The folder state of the account a request is made for: which folder is current, and which
 * folders have lost their login.
 */
public interface FolderState {

    /**
     * Makes the folder current again; the login it had is given up, so it has to be entered anew.
     */
    void setCurrentFolder(long currentFolderId);

    long getFolderId();

    /**
     * The server refused the folder as not opened: its stored login is dropped, so the next access
     * asks for the folder password.
     */
    default void markAccessDenied(long folderId) {
        setCurrentFolder(folderId);
    }
}
