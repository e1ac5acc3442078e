package ru.pelraro.ui.readmail;

public interface MailViewListener {

    void onMailOpened();

    void onMailClosed();

    void onMailContentLoaded(String mailId);

    /**
     * fullCount selects whether all mails or only part of them are counted.
     */
    int getUnreadCount(boolean fullCount);

    boolean isMailSelected(String mailId);

    void onAttachmentOpened(String attachmentMailId);

    void onAttachmentSaved(String attachmentMailId);

}
