/*
 * Base for invisible completion dialogs that carry an EditorFactory in their arguments.
 * createArguments stores it, and getEditorFactory reads it back under the same key.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.content.EditorFactory;

public abstract class EntityEditorCompleteDialog extends InvisibleCompleteDialog {

	public static Bundle createArguments(EditorFactory editorFactory) {
		Bundle args = new Bundle();
		args.putSerializable("editor_factory", editorFactory);
		return args;
	}

	protected EditorFactory getEditorFactory() {
		return (EditorFactory) getArguments().getSerializable("editor_factory");
	}
}
