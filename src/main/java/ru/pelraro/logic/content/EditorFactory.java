/*
 * Builds the editor that applies a batch action to a selection of mails, threads, meta threads or
 * folders. Subclasses decide which id lists are filled through the protected setters. edit then
 * assembles a CompositeEditor from those lists: it asks the subclass for the mail and thread
 * editors and the data manager for the folder and meta-thread editors. The shared
 * EditOperationContext supplies the search flag, the newsletter flag and the folder ids that
 * access checks are added for. The same id lists drive the address-book sender check and
 * isHeaderEdited, so both see the same selection the editor works on.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CompositeEditor;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;

/**
 * Фабрика для генерации редакторов {@link Editor} для всех редактируемых сущностей пачки.
 */
public abstract class EditorFactory implements Serializable {

	private static final long serialVersionUID = 1640778388611706416L;

	/**
	 * All four lists start as empty lists rather than null, so getCount, hasMetaThreads and the
	 * emptiness checks in edit work before any setter has run.
	 */
	private List<String> mMailIds = Collections.emptyList();
	private List<String> mThreadIds = Collections.emptyList();
	@NonNull
	private List<MetaThread> mMetaThreadsInjection = Collections.emptyList();
	@NonNull
	private List<MailBoxFolder> mFolders = Collections.emptyList();
	/**
	 * Shared with subclasses, which read the search flag from it when they build editors.
	 */
	protected final EditOperationContext mOperationContext;


	protected EditorFactory(EditOperationContext operationContext) {
		mOperationContext = operationContext;
	}


	public void setMetaThreadsInjection(@NonNull List<MetaThread> metaThreadsInjection) {
		// Stores the given list itself; it does not copy it.
		mMetaThreadsInjection = metaThreadsInjection;
	}


	public void setFolders(@NonNull List<MailBoxFolder> folders) {
		mFolders = folders;
	}


	/**
	 * Список писем
	 *
	 * @return список писем
	 */
	public List<String> getMailsIds() {
		// Returns a read-only view over the stored list: callers cannot add or remove ids through
		// it, but a later setMailIds replaces the list it wraps.
		return Collections.unmodifiableList(mMailIds);
	}


	protected void setMailIds(List<String> mailIds) {
		mMailIds = mailIds;
	}


	/**
	 * Список тредов
	 *
	 * @return список тредов
	 */
	public List<String> getThreadsIds() {
		return Collections.unmodifiableList(mThreadIds);
	}


	protected void setThreadsIds(List<String> threadIds) {
		mThreadIds = threadIds;
	}


	/**
	 * Набор ID папок из контекста операции
	 *
	 * @return копия набора ID папок
	 */
	public long[] getFolders() {
		// Returning a copy means a caller that changes the result does not alter the array the
		// context returned; an empty array gives an empty copy.
		long[] folders = mOperationContext.getFolders();
		return Arrays.copyOf(folders, folders.length);
	}


	@Keep
	public int getCount() {
		// Folders are not counted; for example 2 mails, 1 thread and 3 meta threads give 6.
		return mMailIds.size() + mThreadIds.size() + mMetaThreadsInjection.size();
	}


	public boolean hasMetaThreads() {
		return !mMetaThreadsInjection.isEmpty();
	}


	/**
	 * Выбранные письма/треды содержат новостные рассылки
	 *
	 * @return есть ли рассылки среди выбранных писем/тредов
	 */
	public boolean hasNewsletters() {
		return mOperationContext.hasNewsletters();
	}


	/**
	 * Определить редактируемые сущности, на основании которых будут исполняться операции
	 *
	 * @param dataManager контекст
	 * @return новый композитный редактор сущностей
	 */
	@SuppressWarnings("unchecked")
	public Editor<? extends Editor<?>> edit(CommonDataManager dataManager) {
		CompositeEditor compositeEditor = new CompositeEditor(dataManager.getApplication(), dataManager);
		// When any folders are set, the folder editor replaces the mail and thread editors, so
		// mail and thread ids are ignored in that case; meta threads are added in both branches.
		// For example, mails ["a"] plus one folder yield only the folder editor, plus a
		// meta-thread editor if there are meta threads.
		if (!mFolders.isEmpty()) {
			compositeEditor.addEditor(dataManager.getFolderManager().createEditor(mFolders));
		} else {
			// Because of these emptiness checks, a subclass's getMailsEditor or getThreadsEditor
			// is called only when its list has ids. That is what lets the single-entity factories
			// return null from the other method.
			if (!mMailIds.isEmpty()) {
				compositeEditor.addEditor(getMailsEditor(dataManager));
			}
			if (!mThreadIds.isEmpty()) {
				compositeEditor.addEditor(getThreadsEditor(dataManager));
			}
		}

		if (!mMetaThreadsInjection.isEmpty()) {
			compositeEditor.addEditor(dataManager.getMetaThreadManager()
					.edit(mMetaThreadsInjection));
		}
		return compositeEditor;
	}


	/**
	 * Добавить в редактор проверку доступа к каждой папке из контекста операции
	 *
	 * @param editor редактор сущностей
	 */
	protected void configureAccessChecks(Editor<? extends Editor<?>> editor) {
		// Adds one access check per folder id from the operation context; with no folder ids the
		// editor is left unchanged.
		long[] folders = getFolders();
		for (long id : folders) {
			editor.withFolderAccessCheck(id);
		}
	}

	protected abstract Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager);

	protected abstract Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager);

	/**
	 * Проверка отправителей редактируемых сущностей в адресной книге.
	 */
	public abstract void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progress)
			throws AccessibilityException;

	/**
	 * @param header заголовок
	 * @return true, если переданный заголовок есть в списке редактируемых сущностей
	 */
	public abstract boolean isHeaderEdited(HeaderInfo header);

	/**
	 * Определить каким типом является сущность
	 *
	 * @return тип редактируемой сущности
	 */
	@SuppressWarnings("SameReturnValue")
	public abstract EntityAction.Entity getEntity();

	/**
	 * Handles mixed selections of mails, threads, meta threads and folders; unlike the mail and
	 * thread factories, it attaches no folder access checks to its editors.
	 */
	public static class CommonEditorFactory extends EditorFactory {

		private static final long serialVersionUID = 2664497904382994250L;

		public CommonEditorFactory(EditOperationContext operationContext, List<String> mailIds, List<String> threadIds, List<MetaThread> metaThreadIds, List<MailBoxFolder> folders) {
			super(operationContext);
			setMailIds(mailIds);
			setThreadsIds(threadIds);
			setMetaThreadsInjection(metaThreadIds);
			setFolders(folders);
		}


		@Override
		protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
			// Hands the ids over as a new array, and the editor takes the search flag from the
			// operation context.
			return dataManager.getMailManager()
					.createEditor(getMailsIds().toArray(new String[0]))
					.withSearchContext(mOperationContext.isSearchContext());
		}


		@Override
		protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
			return dataManager.getThreadManager()
					.getThreadEditor(getThreadsIds().toArray(new String[0]))
					.withSearchContext(mOperationContext.isSearchContext());
		}


		@Override
		public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progress)
				throws AccessibilityException {

			// Looks up threads first, then mails; when both lists are non-empty, the same callback
			// and progress handler are passed to both lookups.
			if (!getThreadsIds().isEmpty()) {
				dataManager.findSendersInAddressBook(accessCallBackHolder, callback, progress, getThreadsIds().toArray(new String[0]));
			}
			if (!getMailsIds().isEmpty()) {
				dataManager.findSenderAddressesInBook(accessCallBackHolder, callback, progress, getMailsIds().toArray(new String[0]));
			}
		}


		@Override
		public boolean isHeaderEdited(HeaderInfo header) {
			// A header counts as edited when its message id is among the mail ids or its thread id
			// is among the thread ids.
			return getMailsIds().contains(header.getMailMessageId()) || getThreadsIds().contains(header.getThreadId());
		}


		@Override
		public EntityAction.Entity getEntity() {
			return EntityAction.Entity.COMMON;
		}
	}

	/**
	 * Covers a selection of mails only; thread ids are never set and stay empty, so edit never
	 * calls getThreadsEditor here.
	 */
	public static class MailsEditorFactory extends EditorFactory {

		private static final long serialVersionUID = -622402455529740785L;


		public MailsEditorFactory(String[] messageIds, List<MailBoxFolder> folders) {
			// Uses a new EditOperationContextImpl when the caller gives none.
			this(messageIds, folders, new EditOperationContextImpl());
		}


		public MailsEditorFactory(String[] messageIds, List<MailBoxFolder> folders, EditOperationContext operationContext) {
			super(operationContext);
			// Arrays.asList wraps the given array, so later writes into messageIds show through
			// getMailsIds.
			setMailIds(Arrays.asList(messageIds));
			setFolders(folders);
		}


		public MailsEditorFactory(String messageId, EditOperationContext operationContext) {
			// Single-message shortcut with no folders, so edit always takes the mail-editor path.
			this(new String[] {messageId}, Collections.emptyList(), operationContext);
		}


		@Override
		protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
			Editor<? extends Editor<?>> editor = dataManager.getMailManager()
					.createEditor(getMailsIds().toArray(new String[0]))
					.withSearchContext(mOperationContext.isSearchContext());
			// Attaches a folder access check for every folder id in the context before the editor
			// goes into the composite.
			configureAccessChecks(editor);
			return editor;
		}


		@Override
		protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
			return null;
		}


		@Override
		public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progress) throws AccessibilityException {
			// Passes every mail id to the mail-based sender lookup.
			dataManager.findSenderAddressesInBook(accessCallBackHolder, callback, progress, getMailsIds().toArray(new String[0]));
		}


		@Override
		public boolean isHeaderEdited(HeaderInfo header) {
			return getMailsIds().contains(header.getMailMessageId());
		}


		@Override
		public EntityAction.Entity getEntity() {
			return EntityAction.Entity.MAIL;
		}
	}

	/**
	 * Covers a selection of threads only; mail ids and folders are never set here, so edit builds
	 * just the thread editor unless setFolders or setMetaThreadsInjection are called on it.
	 */
	public static class ThreadEditorFactory extends EditorFactory {

		private static final long serialVersionUID = 5777938110892858123L;


		public ThreadEditorFactory(String[] threadIds, EditOperationContext operationContext) {
			super(operationContext);
			setThreadsIds(Arrays.asList(threadIds));
		}


		@Override
		protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
			return null;
		}


		@Override
		protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
			Editor<? extends Editor<?>> editor = dataManager.getThreadManager()
					.getThreadEditor(getThreadsIds().toArray(new String[0]))
					.withSearchContext(mOperationContext.isSearchContext());
			// Attaches the same per-folder access checks as the mail factory does.
			configureAccessChecks(editor);
			return editor;
		}


		@Override
		public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBackHolder, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progress) throws AccessibilityException {
			// Passes every thread id to findSendersInAddressBook, the same thread-based lookup the
			// common factory uses.
			dataManager.findSendersInAddressBook(accessCallBackHolder, callback, progress, getThreadsIds().toArray(new String[0]));
		}


		@Override
		public boolean isHeaderEdited(HeaderInfo header) {
			return getThreadsIds().contains(header.getThreadId());
		}

		@Override
		public EntityAction.Entity getEntity() {
			return EntityAction.Entity.THREAD;
		}
	}
}
