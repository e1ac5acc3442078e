/*
 * Pairs a folder id with its password, both fixed at construction, plus an error message that
 * stays null until setErrorMessage is called.
 */
package ru.pelraro.logic.content;

/**
 * The password entered for a password-protected folder, kept in the mailbox context while the
 * folder is open. The error message is set when the server rejects the password.
 */
public class FolderLogin {

    private final long folderId;
    private final String password;
    private String errorMessage;

    public FolderLogin(long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }

    public String getError() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Leaves the password out, so it does not appear wherever this text is printed.
        return "FolderLogin{folderId=" + folderId + ", error=" + errorMessage + '}';
    }
}
