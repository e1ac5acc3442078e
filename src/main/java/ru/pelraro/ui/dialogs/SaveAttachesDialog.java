/*
 * Cancelable progress dialog for saving attachments, created with a message and a maximum progress
 * value.
 */
package ru.pelraro.ui.dialogs;

public class SaveAttachesDialog extends ProgressCancelableDialog {

    public static ProgressCancelableDialog newInstance(String message, int max) {
        ProgressCancelableDialog instance = new SaveAttachesDialog();
        instance.setArguments(createWithMax(message, max));
        return instance;
    }

}
