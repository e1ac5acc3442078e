/*
 * Three callbacks for the outcome of a folder login: completion and cancellation carry the folder
 * concerned, a denial carries none.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Host of the folder password and folder login dialogs: learns how the login to a closed folder
 * ended.
 */
public interface FolderPasswordDialogHost {

    void onFolderLoginCompleted(MailBoxFolder folder);

    void onFolderLoginDenied();

    void onFolderLoginCancelled(MailBoxFolder folder);
}
