/*
 * A progress dialog whose cancel action calls cancel on the task set by setCurrentTask instead of
 * sending a cancel result to the target fragment. Without a task, cancelling does nothing.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.mailbox.cmd.Cancelable;

public abstract class ProgressCancelableDialog extends ProgressDialogFragment {
    private Cancelable cancelable;

    public void setCurrentTask(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void cancelOperation() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
