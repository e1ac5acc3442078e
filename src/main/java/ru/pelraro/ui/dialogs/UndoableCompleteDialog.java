/*
 * Adds undo data to an editor completion dialog. On top of the editor factory arguments, its
 * arguments carry a serialized string provider and an undo-prepared listener. The UndoListener
 * callbacks are empty here, so subclasses decide what to do when an undo starts or finishes.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public abstract class UndoableCompleteDialog extends EntityEditorCompleteDialog implements UndoListener {

    private static Bundle buildUndoArgs(EditorFactory editorFactory, UndoStringProvider undoStringProvider) {
        final Bundle args = createArguments(editorFactory);
        args.putSerializable("undo_messages_provider", undoStringProvider);
        return args;
    }

    /**
     * The listener is stored even when it is null, and getUndoPreparedListener then returns null.
     */
    public static Bundle newUndoArguments(EditorFactory editorFactory,
                                          UndoStringProvider undoStringProvider,
                                          UndoPreparedListener listener) {
        final Bundle args = buildUndoArgs(editorFactory, undoStringProvider);
        args.putSerializable("extra_undo_prepared_listener", listener);
        return args;
    }

    protected UndoStringProvider getUndoStringProvider() {
        // Casts whatever is stored under the key. Arguments built without buildUndoArgs give null
        // here.
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    protected UndoPreparedListener getUndoPreparedListener() {
        return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
    }

    @Override
    public void onUndoFinished() {
    }

    @Override
    public void onUndoStarted(Undoable undoable, String message, Sound sound) {
    }
}
