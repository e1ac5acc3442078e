/*
 * Flags the given UIDs in one folder as DELETED and expunges them when the folder is closed, then
 * returns an empty result. Params holds the folder name and its own copy of the UID array, and
 * compares by value.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.Arrays;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.EmptyResult;

class ImapDeleteMessagesCommand extends ImapCommand<ImapDeleteMessagesCommand.Params, EmptyResult> {

	public ImapDeleteMessagesCommand(Params param, IMAPStore store) {
		super(param, store);
	}

	@Override protected EmptyResult executeOnStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
		return deleteMessages(store);

	}

	protected EmptyResult deleteMessages(IMAPStore store) throws MessagingException, IOException {
		IMAPFolder folder = (IMAPFolder) store.getFolder(getParams().folderName);
		try {
			// READ_WRITE is needed both to set flags and to expunge on close.
			folder.open(Folder.READ_WRITE);
			folder.setFlags(ImapUtils.getMessagesByUid(folder, getParams().uids),
						(new Flags(Flags.Flag.DELETED)), true);
		} finally {
			// Runs even if setFlags throws, so any messages already flagged are still expunged. A
			// folder that failed to open is skipped.
			closeFolderExpunged(folder);
		}
		return new EmptyResult();
	}

	public static class Params {

		private final String folderName;
		private final long[] uids;

		public Params(String folderName, long[] uids) {
			super();
			this.folderName = folderName;
			// The copy keeps later changes to the caller's array from altering these params or
			// their hash.
			this.uids = Arrays.copyOf(uids, uids.length);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			Params params = (Params) o;

			if (!folderName.equals(params.folderName)) {
				return false;
			}
			// Compares contents in order, so UIDs {1, 2} and {2, 1} are different params.
			return Arrays.equals(uids, params.uids);
		}

		@Override
		public int hashCode() {
			int result = folderName.hashCode();
			result = 31 * result + Arrays.hashCode(uids);
			return result;
		}
	}
}
