/*
 * Gives one undo snackbar text per kind of mail operation. Each method gets a Context when the
 * text is needed, so an implementation need hold only its own data, such as a count, and stays
 * serializable.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.io.Serializable;

/**
 * Texts of the undo snackbar shown after an operation on selected mails. Serializable, since it
 * travels in the arguments of the completion dialogs.
 */
public interface UndoStringProvider extends Serializable {

    String getMoveToFolderMessage(Context context, String folderName);

    String getMoveToTrashMessage(Context context);

    String getDeletedMessages(Context context);

    String getArchiveMessage(Context context);

    String getSpamMessage(Context context);

    String getUnspamMessage(Context context);

    String getReadMessage(Context context);

    String getUnreadMessage(Context context);

    String getFlagMessage(Context context);

    String getUnflagMessage(Context context);
}
