/*
 * Builds the AlertDialogImpl variant: the params are applied to its controller, then cancel
 * behaviour and listeners are copied onto the dialog.
 */
package ru.pelraro.uikit.dialog;

public class PreLollipopDialogCreator implements AlertDialogCreator {

    @Override
    public AlertDialog createDialog(int themeId, AlertController.AlertParams params) {
        AlertDialogImpl dialog = new AlertDialogImpl(params.context, themeId, false);
        params.apply(dialog.alert);
        dialog.setCancelable(params.cancelable);

        // A cancelable dialog also cancels on an outside touch; a non-cancelable one keeps its
        // default.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return dialog;
    }

}
