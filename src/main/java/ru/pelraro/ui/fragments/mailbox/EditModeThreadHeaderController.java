/*
 * Thread header edit-mode controller that passes its ids straight to a thread editor and uses
 * WaitForActionDialogComplereFactory as its dialog factory.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;

public class EditModeThreadHeaderController extends EditModeThreadsController {

    protected EditModeThreadHeaderController(MailsAbstractFragment fragment) {
        super(fragment, new WaitForActionDialogComplereFactory());
    }

    @Override
    protected EditorFactory createEditorFactory(String[] ids) {
        // Ids go through unchanged with a default context, with no adapter lookup and no
        // newsletter check.
        return new EditorFactory.ThreadEditorFactory(ids, new EditOperationContextImpl());
    }
}
