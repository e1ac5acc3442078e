/*
 * Provides the shared builder state for editors: undo listener, completion callback, silent and
 * search-context flags, and the object that actually submits commands. Each with* setter stores a
 * value and returns the editor as its own subtype, so calls can be chained. Subclasses configure
 * the editor first and then call submitCommand, which hands the command to the submitter set
 * earlier.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorCommandSubmitter;
import ru.pelraro.mailbox.cmd.Command;

abstract class BaseEditor<T extends BaseEditor<?>> extends ActionBuilderImpl<T>
		implements Editor<T> {
	@Nullable
	private DataManager.Callback<DataManager.OnCompleteListener> completeCallback;
	private UndoPreparedListener undoPreparedListener;
	private boolean silent;
	/**
	 * Records that withUndoListener was called, even when the listener passed in was null.
	 */
	private boolean hasUndoListener;
	private boolean searchContext;

	@Nullable
	private EditorCommandSubmitter commandSubmitter;

	public BaseEditor(Context context, CommonDataManager dataManager) {
		super(context, dataManager);
	}

	@NonNull
	@Override
	public T withUndoListener(UndoPreparedListener undoPreparedListener) {
		this.undoPreparedListener = undoPreparedListener;
		this.hasUndoListener = true;
		return thisImpl();
	}

	@NonNull
	public T withCallback(DataManager.Callback<DataManager.OnCompleteListener> completeCallback) {
		this.completeCallback = completeCallback;
		return thisImpl();
	}

	@Nullable
	protected DataManager.Callback<DataManager.OnCompleteListener> getCallback() {
		return completeCallback;
	}

	/**
	 * Marks the edit as made on search results, whose items may come from several folders.
	 */
	@NonNull
	@Override
	public T withSearchContext(boolean hasSearchContext) {
		this.searchContext = hasSearchContext;
		return thisImpl();
	}

	protected boolean hasSearchContext() {
		return searchContext;
	}

	@NonNull
	public T withSilent(boolean silent) {
		this.silent = silent;
		return thisImpl();
	}

	public boolean isSilent() {
		return silent;
	}

	public UndoPreparedListener getUndoListener() {
		return undoPreparedListener;
	}

	@NonNull
	@Override
	public T withCommandSubmitter(EditorCommandSubmitter commandSubmitter) {
		this.commandSubmitter = commandSubmitter;
		return thisImpl();
	}

	protected boolean hasUndoListenerSet() {
		return hasUndoListener;
	}

	<V> Undoable submitCommand(Command<?, ?> command, Class<V> successResponse) throws AccessibilityException {
		// Without a submitter there is nowhere to send the command, so submission fails with a
		// RuntimeException instead of silently doing nothing.
		if (commandSubmitter == null) {
			throw new RuntimeException("Cannot submit undoable command");
		}
		return commandSubmitter.submitCommand(command, successResponse);
	}
}
