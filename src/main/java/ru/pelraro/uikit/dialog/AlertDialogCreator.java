/*
 * A one-method factory that AlertDialog.Builder uses to turn its theme id and collected params
 * into a dialog.
 */
package ru.pelraro.uikit.dialog;

/**
 * Builds the dialog that AlertDialog.Builder hands out from the collected parameters.
 */
public interface AlertDialogCreator {

    AlertDialog createDialog(int themeId, AlertController.AlertParams params);
}
