/*
 * Checks whether a folder may be opened in the current mailbox context, and reports a refusal as a
 * FolderAccessException that carries the folder.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Доступ к папке.
 */
public class FolderAccess extends ContextualAccess {

	private final MailBoxFolder folder;

	public FolderAccess(MailboxContext context, MailBoxFolder folder) {
		super(context);
		this.folder = folder;
	}

	public void check() throws FolderAccessException {
		// A folder without restriction passes with no lookup. A restricted folder passes only when
		// the context holds a FolderLogin for its id; otherwise the exception names the folder.
		if (folder.isAccessRestricted()) {
			FolderLogin folderLogin = getMailboxContext().getFolderLogin(folder.getId());
			if (folderLogin == null) {
				throw new FolderAccessException(folder);
			}
		}
	}

	public static class FolderAccessException extends AccessibilityException {

		private static final long serialVersionUID = 8352191107502925307L;
		private final MailBoxFolder mFolder;

		public FolderAccessException(MailBoxFolder folder) {
			super("Access to the folder " + folder + " denied");
			mFolder = folder;
		}

		/**
		 * Lets handlers find out which folder needs unlocking.
		 */
		public MailBoxFolder getInaccessibleFolder() {
			return mFolder;
		}
	}
}
