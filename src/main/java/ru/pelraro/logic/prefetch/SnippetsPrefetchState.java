/*
 * Prefetcher state that fetches bodies for a given list of message ids, using the context passed
 * in. Selecting a mailbox pops it. Starting or resuming the mailbox, or selecting a message,
 * replaces it with the folder mail-list state.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchBodiesByMessageIds;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SnippetsPrefetchState extends PrefetcherState {

	private Context context;
	/**
	 * Passed unchanged to the prefetch command as the message ids to fetch.
	 */
	private List<String> snippetIds;

	public SnippetsPrefetchState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext, Context context, List<String> snippetIds) {
		super(stateContainer, dataManager, mailboxContext);
		this.context = context;
		this.snippetIds = snippetIds;
	}

	@Nullable
	@Override
	OrdinaryPrefetch createOrdinaryPrefetch() {
		return new PrefetchBodiesByMessageIds(context, getMailboxContext(), paramsProvider, snippetIds);
	}

	@Override
	void onMailboxSelected(MailboxContext mailboxContext) {
		pop(mailboxContext);
	}

	@Override
	void onMailboxStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
		replace(new MailListInFolderState(getContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onMessageSelected(MailboxContext mailboxContext, long durationMs, StateContainer.Mode mode) {
		replace(new MailListInFolderState(getContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
		replace(new MailListInFolderState(getContainer(), getDataManager(), mailboxContext));
	}

	/**
	 * Tightens the battery check by also requiring a good connection quality. With poor quality
	 * this reports the battery as not high, even when the base check passes.
	 */
	@Override
	boolean isBatteryHigh(PrefetcherEnvironment environment) {
		return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
	}
}
