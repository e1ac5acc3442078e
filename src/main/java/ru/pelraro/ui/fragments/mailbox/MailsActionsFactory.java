/*
 * Contract for building click listeners that apply one mail action, such as marking, moving or
 * deleting, to the mail with the given id; the mark and unmark listeners also take the operation
 * to apply.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

import ru.pelraro.logic.cmd.MarkOperation;

public interface MailsActionsFactory {
    View.OnClickListener createMarkListener(MarkOperation markOperation, String id);

    View.OnClickListener createUnmarkListener(MarkOperation markOperation, String id);

    View.OnClickListener createNoSpamListener(String id);

    View.OnClickListener createMoveListener(String id);

    View.OnClickListener createDeleteListener(String id);

    View.OnClickListener createArchiveListener(String id);

    View.OnClickListener createSpamListener(String id);
}
