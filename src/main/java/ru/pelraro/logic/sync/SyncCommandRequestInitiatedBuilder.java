/*
 * Builds message-sync commands tied to one request initiator, and gives each an observer that
 * needs the push filters. The filters come from a shared wrapper. If the wrapper already holds
 * them, the observer is set up at once. If not, a database command loads them and a
 * LoadFiltersObserver gets both the observer wrapper and the filters wrapper. withInitiator
 * returns a copy that keeps the same filters wrapper, so every copy shares one filter state.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncLoadFiltersDbCommand;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.cmd.SyncMessagesOnPush;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.LoadFiltersObserver;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.utils.Locator;

public class SyncCommandRequestInitiatedBuilder extends SyncCommandBuilder {

	/**
	 * Shared with copies made by withInitiator, so filters loaded for one builder are visible to
	 * the others.
	 */
	private final DefaultSyncCommandBuilder.FiltersAccessorWrapper filtersWrapper;

	public SyncCommandRequestInitiatedBuilder(Context context, RequestInitiator requestInitiator, DefaultSyncCommandBuilder.FiltersAccessorWrapper filtersWrapper) {
		super(context, requestInitiator);
		this.filtersWrapper = filtersWrapper;
	}

	@Override
	public SyncCommandBuilder withInitiator(RequestInitiator requestInitiator) {
		return new SyncCommandRequestInitiatedBuilder(getContext(), requestInitiator, filtersWrapper);
	}

	@Override
	public SyncMessagesCommand messagesCommand(LoadMailsParams<Long> params) {
		validateParams(params);
		return new SyncMessagesCommand(getContext(), params, getRequestInitiator(), createMessageObserver(params));
	}

	@Override
	public SyncMessagesOnPush messagesOnPush(MailboxContext profile) {
		// Push sync always targets the profile's current folder, with both trailing numeric
		// arguments set to zero.
		LoadMailsParams<Long> loadMailsParams = new LoadMailsParams<>(profile, profile.getFolderId(), 0, 0);
		validateParams(loadMailsParams);
		return new SyncMessagesOnPush(getContext(), loadMailsParams, getRequestInitiator(), createMessageObserver(loadMailsParams));
	}

	@Nullable
	private SyncObserver<MailMessage> createMessageObserver(final LoadMailsParams<Long> params) {
		// Built before the filter check because both branches return this wrapper: initialised in
		// one branch, handed to the filter loader in the other.
		final LockingSyncObserverWrapper observerWrapper = new LockingSyncObserverWrapper(getContext(), getRequestInitiator(), params);
		FilterAccessor filterAccessor = filtersWrapper.getAccessor();
		// A null accessor means the filters are not in the wrapper yet, so they are loaded from
		// the database.
		if (filterAccessor == null) {
			SyncLoadFiltersDbCommand filtersCommand = new SyncLoadFiltersDbCommand(getContext());
			RequestArbiter commandsQueue = Locator.locate(getContext(), RequestArbiter.class);
			LoadFiltersObserver observer = new LoadFiltersObserver(observerWrapper, filtersWrapper);
			// The load goes through the located RequestArbiter and is observed on the immediate
			// scheduler. The observer wrapper is returned without waiting for the result.
			filtersCommand.execute(commandsQueue).observe(Schedulers.immediate(), observer);
			return observerWrapper;
		} else {
			return observerWrapper.initObserver(filterAccessor);
		}
	}

	@Override
	public void validateParams(LoadMailsParams params) {
		// Only logs the initiator and params. No params are rejected.
		log.d("mRequestInitiator = " + getRequestInitiator() + " params = " + params);
	}
}
