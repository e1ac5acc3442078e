/*
 * Callback that receives the loaded list of MailBoxFolder entries.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public interface OnFoldersLoadingCompleted {
    void onFoldersLoaded(List<MailBoxFolder> folders);
}
