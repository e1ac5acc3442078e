/*
 * Holds one page of search results: the messages, the total count reported by the server and the
 * search they belong to.
 */
package ru.pelraro.logic.cmd;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.RequestItemsResult;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;

public class SearchResult implements RequestItemsResult<MailMessage, MailboxSearch> {
	private final List<MailMessage> items;
	private final int count;
	private final MailboxSearch search;

	public SearchResult(List<MailMessage> items, int count, MailboxSearch search) {
		// The list is wrapped read-only, but the wrapper is a view, so later changes to the passed
		// list still show through.
		this.items = Collections.unmodifiableList(items);
		this.count = count;
		this.search = search;
	}

	@Override
	public Collection<MailMessage> getItems() {
		return getMessages();
	}

	public int getServerItemsCount() {
		return count;
	}

	public List<MailMessage> getMessages() {
		return items;
	}

	@Override
	public Collection<MailboxSearch> getItemIds() {
		// Wrapped as a single-element list, so callers of getItemIds always get exactly one
		// element.
		return Collections.singletonList(search);
	}
}
