/*
 * Runs a server-side message search as paged requests and merges the found messages into the local
 * store. The constructor queues the first request. Each successful page updates a search container
 * with the server's total count, tags the page's messages with that container and adds them to the
 * gathered new items. While pages come back full and fewer than the limit have been gathered,
 * another request is queued; otherwise a merge of all gathered items at the original offset is
 * queued. A failed request becomes the group's result and stops the chain.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeSearchMessages;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestItemsResult;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * КОМАНДА ПОИСКА============================================================
 */
public class SearchCheckNew extends CheckNewBase<MailMessage, MailboxSearch, MailboxSearch> {
	/**
	 * Count given by the caller and forwarded to each search request.
	 */
	private int totalCount;
	private final LoadMailsParams<MailboxSearch> params2;
	private final int offset;
	private final int limit;

	public SearchCheckNew(Context context, LoadMailsParams<MailboxSearch> params, int count, RequestInitiator requestInitiator) {
		super(context, params, requestInitiator);
		totalCount = count;
		this.params2 = params;
		offset = params.getOffset();
		limit = params.getLimit();
		prepareLoad();
	}

	@Override
	protected void prepareLoad() {
		addCommand(createRequestCommand(params2));
	}

	@Override
	boolean hasUnloadedMessages(List<MailMessage> messages, MailboxSearch mailboxSearch, int limit) {
		// More pages exist only if this page was full, exactly 100, the fixed page size, and the
		// gathered total is still below the limit; with limit 200, a first full page of 100 gives
		// true and a page of 40 gives false.
		return messages.size() > 0 && getNewItems().size() < limit && messages.size() == 100;
	}

	@Override
	long getTotalCount() {
		// Reads the count stored on the original params' search container, not the value from the
		// latest response.
		return params2.getContainerId().getServerItemsCount();
	}

	@Override
	Command<?, ?> createLoadCommand(LoadMailsParams<MailboxSearch> params, RequestInitiator requestInitiator) {

		int newItemsCount = getNewItems().size();

		int offset2 = params.getOffset();
		// The page size is fixed at 100 whatever the params' limit is; hasUnloadedMessages uses
		// the same number to detect a full page.
		int limit2 = 100;

		Command<?, ?> command = params.getMailboxContext().getTransport().searchMessages(getContext(), params.getMailboxContext(),
				offset2, limit2, newItemsCount, totalCount, params.getContainerId());
		return command;
	}

	@Override
	MergeChunkToDb<? extends MergeChunkToDb.Params<MailMessage>, MailMessage, Integer> createMergeCommand(List<MailMessage> messagesForMerge, int limit) {
		return new MergeSearchMessages(getContext(), new MergeMailItems.Params<MailboxSearch>(messagesForMerge, params2, limit));
	}

	@Override
	protected <V> V onExecuteCommand(Command<?, V> who, ExecutorSelector executorSelector) throws JSONException {
		V response = super.onExecuteCommand(who, executorSelector);
		if (isRequestOk(who, response)) {
			setResult(response);
			// The OK data must be a SearchResult, because handleResult casts it.
			handleResult(((CommandStatus.OK<RequestItemsResult<MailMessage, MailboxSearch>>) response).getData());
		} else if (isRequestFailed(who, response)) {
			setResult(response);
		}
		return response;
	}

	void handleResult(RequestItemsResult<MailMessage, MailboxSearch> parameter) {
		SearchResult result = (SearchResult) parameter;
		MailboxSearch mailboxSearch2 = new MailboxSearch(params2.getContainerId());
		mailboxSearch2.setServerItemsCount(result.getServerItemsCount());
		// A fresh container built from the original search carries this response's server count
		// and replaces the group's items.
		setItems(Collections.singletonList(mailboxSearch2));
		// SearchResult always reports exactly one search from getItemIds, so next() has an element
		// for it.
		MailboxSearch mailboxSearch = result.getItemIds().iterator().next();
		List<MailMessage> itemsInPage = new ArrayList<MailMessage>(parameter.getItems());
		attachSearch(itemsInPage, mailboxSearch2);
		addNewItems(itemsInPage);
		// The limit checked here is the one captured at construction from the first params.
		if (hasUnloadedMessages(itemsInPage, mailboxSearch, limit)) {
			LoadMailsParams<MailboxSearch> newParams = new LoadMailsParams<>(getLoadParams().getMailboxContext(), mailboxSearch,
					this.params2.getOffset(), this.params2.getLimit());
			addCommand(createRequestCommand(newParams));
		} else {
			// The merge starts at the original offset and takes every item gathered over all
			// pages.
			addCommand(startMerge(getNewItems(), offset));
		}
	}

      private void attachSearch(List<MailMessage> mailMessages, MailboxSearch mailboxSearch) {
            for (MailMessage mailMessage : mailMessages) {
                  mailMessage.setMailboxSearch(mailboxSearch);
            }
      }

      @Override
	protected List<Command> createCommands(Collection<Long> idsToMerge, Collection<String> idsToRemove) {
		// No extra commands are derived from merge or removal ids for searches.
		return new ArrayList<>();
	}
}
