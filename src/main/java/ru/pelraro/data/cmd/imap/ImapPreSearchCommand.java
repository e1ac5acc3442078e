/*
 * Runs one IMAP search term across a list of folders on a connected store and returns one sorted
 * list of hits. executeOnStore hands off to searchAllFolders, which walks the folders in order,
 * checks for cancellation before each one and merges the per-folder hits. searchFolder opens each
 * folder read-only, searches it, calls the base class's fetchUidAndDate on the matches and wraps
 * each match together with its folder. The folder is closed in a finally block, so a search that
 * throws still releases it.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.SearchTerm;

import ru.pelraro.data.entities.MailBoxFolder;

class ImapPreSearchCommand extends BaseMessagesFetchCommand<ImapPreSearchCommand.Params, List<SearchItem>> {

	public static class Params {

		private final SearchTerm term;

		private final List<MailBoxFolder> folders;

		public Params(SearchTerm term, List<MailBoxFolder> folders) {
			this.term = term;
			this.folders = folders;
		}

		/**
		 * Compares term and folder list by value; both fields must be non-null, or equals and
		 * hashCode throw NullPointerException.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Params params = (Params) o;

			if (!term.equals(params.term)) return false;
			return folders.equals(params.folders);

		}

		@Override
		public int hashCode() {
			int result = term.hashCode();
			result = 31 * result + folders.hashCode();
			return result;
		}
	}

	@Override
	protected List<SearchItem> executeOnStore(IMAPStore imapStore) throws MessagingException, IOException, CancelledException {
		return searchAllFolders(imapStore);
	}

	public ImapPreSearchCommand(Params params, IMAPStore imapStore) {
		super(params, imapStore);
	}

	protected List<SearchItem> searchAllFolders(IMAPStore imapStore) throws MessagingException, IOException, CancelledException {
		List<SearchItem> items = new ArrayList<SearchItem>();
		for (MailBoxFolder folder : getParams().folders) {
			checkCancelled();
			Collection<SearchItem> folderItems = searchFolder(imapStore, folder, getParams().term);
			items.addAll(folderItems);
		}
		// Sorting uses SearchItem's natural order, so hits from different folders end up ordered
		// by that rule, not grouped by folder.
		Collections.sort(items);
		return items;
	}

	private Collection<SearchItem> searchFolder(IMAPStore imapStore, MailBoxFolder mailBoxFolder, SearchTerm searchTerm) throws MessagingException {
		IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(mailBoxFolder.getFullName());
		List<String> attributes = Arrays.asList(imapFolder.getAttributes());
		// A folder flagged \Noselect cannot be selected under IMAP, so it adds no hits instead of
		// making open fail.
		if (attributes.contains("\\Noselect")) {
			return Collections.emptyList();
		}
		try {
			imapFolder.open(Folder.READ_ONLY);
			Message[] messages = imapFolder.search(searchTerm);
			// Runs while the folder is still open and before any SearchItem is built from the
			// matched messages.
			fetchUidAndDate(imapFolder, messages);
			List<SearchItem> result = new ArrayList<SearchItem>();
			for (Message message : messages) {
				result.add(new SearchItem(mailBoxFolder, message));
			}
			return result;
		} finally {
			closeFolder(imapFolder);
		}
	}
}
