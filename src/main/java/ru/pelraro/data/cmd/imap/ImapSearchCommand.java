/*
 * Loads full messages for one page of a hit list collected earlier. search cuts the hits down by
 * start and end and groups that slice by folder. For each folder it opens the folder read-only,
 * turns the hits into Message objects by message number and fetches them through the base class.
 * It then rebuilds the page in the slice's order. The Result carries the page plus the size of the
 * whole uncut hit list.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

class ImapSearchCommand extends BaseMessagesFetchCommand<ImapSearchCommand.Params, ImapSearchCommand.Result> {

	public static class Params {

		private final int start;

		private final int end;

		private final List<SearchItem> items;

		public Params(int start, int end, List<SearchItem> items) {
			this.start = start;
			this.end = end;
			this.items = items;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Params params = (Params) o;

			if (start != params.start) return false;
			if (end != params.end) return false;
			return items.equals(params.items);

		}

		@Override
		public int hashCode() {
			int result = start;
			result = 31 * result + end;
			result = 31 * result + items.hashCode();
			return result;
		}
	}

	@Override
	protected Result executeOnStore(IMAPStore imapStore) throws MessagingException, IOException, CancelledException {
		return search(imapStore);
	}

	public ImapSearchCommand(IMAPStore imapStore, Params params) {
		super(params, imapStore);
	}

	protected Result search(IMAPStore imapStore) throws MessagingException, IOException, CancelledException {
		List<SearchItem> items = getParams().items;
		List<SearchItem> rangedItems = rangeItems(items);
		Map<SearchItem, MailMessage> result = new HashMap<SearchItem, MailMessage>();
		Map<MailBoxFolder, List<SearchItem>> grouped = groupByFolder(rangedItems);
		for (Map.Entry<MailBoxFolder, List<SearchItem>> entry : grouped.entrySet()) {
			checkCancelled();
			List<MailMessage> messages = fetchFolderMessages(imapStore, entry.getKey(), entry.getValue());
			// Pairs each hit with the message at the same index, which relies on fetchMessages
			// returning one entry per input message in input order.
			for (int i = 0; i < entry.getValue().size(); i++) {
				result.put(entry.getValue().get(i), messages.get(i));
			}
		}
		// The HashMap keeps no order, so the page is rebuilt by walking rangedItems; a hit with no
		// entry in the map adds null.
		List<MailMessage> result2 = new ArrayList<MailMessage>(result.size());
		for (SearchItem searchItem : rangedItems) {
			result2.add(result.get(searchItem));
		}
		// The total is the size of the full hit list, not of the page, so callers can count all
		// matches.
		return new Result(result2, items.size());
	}

	private List<SearchItem> rangeItems(List<SearchItem> items) {
		// Shifts the 1-based start down by one before building the Range; start 1 and end 20
		// become Range.scaled(0, 20).
		return Range.scaled(getParams().start - 1, getParams().end).subList(items);
	}

	/**
	 * Keeps each folder's hits in slice order; MailBoxFolder's equals and hashCode decide which
	 * hits share a folder.
	 */
	private Map<MailBoxFolder, List<SearchItem>> groupByFolder(List<SearchItem> items) {
		Map<MailBoxFolder, List<SearchItem>> result = new HashMap<MailBoxFolder, List<SearchItem>>();
		for (SearchItem item : items) {
			MailBoxFolder folder = item.getFolder();
			List<SearchItem> ids = result.get(folder);
			if (ids == null) {
				ids = new ArrayList<SearchItem>();
				result.put(folder, ids);
			}
			ids.add(item);
		}
		return result;
	}

	private List<MailMessage> fetchFolderMessages(IMAPStore imapStore, MailBoxFolder mailBoxFolder, List<SearchItem> items) throws MessagingException {
		Folder folder = imapStore.getFolder(mailBoxFolder.getFullName());
		try {
			folder.open(Folder.READ_ONLY);
			return fetchMessages(folder, mailBoxFolder, toMessages(folder, items));
		} finally {
			closeFolder(folder);
		}
	}

	private Message[] toMessages(Folder folder, List<SearchItem> items) throws MessagingException {
		Message[] messages = new Message[items.size()];
		for (int i = 0; i < items.size(); i++) {
			SearchItem item = items.get(i);
			// getMessage takes the folder's message number, here the one recorded for the hit by
			// the pre-search.
			messages[i] = folder.getMessage(item.getMessageNumber());
		}
		return messages;
	}

	/**
	 * One page of messages in hit order, plus the hit count across all pages.
	 */
	public static class Result {

		private final List<MailMessage> messages;

		private final int total;

		public Result(List<MailMessage> messages, int total) {
			this.messages = messages;
			this.total = total;
		}

		public int getTotal() {
			return total;
		}

		public List<MailMessage> getMessages() {
			return messages;
		}
	}
}
