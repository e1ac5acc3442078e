package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;

/**
 * Объект, предоставляющий доступ к действиям над редактируемыми сущностями
 */
public interface Editor<T extends Editor<?>> extends ActionBuilder<T> {

	/**
	 * Sets the object that runs the built command and returns the Undoable context.
	 */
	T withCommandSubmitter(EditorCommandSubmitter submitter);

	/**
	 * @param hasSearchContext установить контекст поиска для создаваемой команды
	 * @return this
	 */
	T withSearchContext(boolean hasSearchContext);

	Undoable moveToFolder(long folderId) throws AccessibilityException;

	/**
	 * Задать callback на ответ от команды
	 *
	 * @return this
	 */
	T withCallback(DataManager.Callback<DataManager.OnCompleteListener> callback);

	/**
	 * Runs the built operation and returns a context that can undo it; throws if access to the
	 * target is denied.
	 */
	Undoable perform() throws AccessibilityException;

	/**
	 * Marks the edited items as unsubscribed.
	 */
	T markUnsubscribed() throws AccessibilityException;

	T withUndoListener(UndoPreparedListener undoPreparedListener);

	/**
	 * Same as perform, but no undo is prepared for this operation.
	 */
	Undoable performWithoutUndo() throws AccessibilityException;

	Undoable mark(MarkOperation operation) throws AccessibilityException;
}
