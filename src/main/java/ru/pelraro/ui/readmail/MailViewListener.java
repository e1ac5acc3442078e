/*
 * Callbacks through which a mail view reports opening, closing, loading and error events, and asks
 * about header margin and selection.
 */
package ru.pelraro.ui.readmail;

public interface MailViewListener {

    void onMailOpened();

    void onMailClosed();

    void onMailContentLoaded(String mailId);

    int getHeaderTopMargin(boolean isActionModeVisible);

    boolean isMailSelected(String mailId);

    void onLoadErrorShown(String mailId);

    void onProtectedFolderMessageShown(String mailId);

}
