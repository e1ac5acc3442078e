/*
 * Mail edit-mode controller that builds move-complete dialogs with
 * `WaitForActionDialogComplereFactory` and reports no meta-thread support to the base class's
 * select-all check.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;

public class EditModeMailsInThreadController extends EditModeMailsRegularController {

    protected EditModeMailsInThreadController(MailsAbstractFragment fragment) {
        super(fragment, new WaitForActionDialogComplereFactory());
    }

    @Override
    protected boolean supportsMetaThreads() {
        return false;
    }
}
