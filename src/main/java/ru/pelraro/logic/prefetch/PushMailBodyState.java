/*
 * Prefetcher state for a new-mail push that prefetches the body of the single pushed message. When
 * a mailbox is selected, it chains to attachment prefetching for that message if prefetch is
 * allowed, otherwise to smart-reply prefetching if that is enabled, and otherwise pops itself.
 * Starting or resuming the mailbox, or selecting a message, replaces it with the folder mail-list
 * state.
 */
package ru.pelraro.logic.prefetch;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchBodiesByMessageIds;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

public class PushMailBodyState extends PrefetcherState {

	private final NewMailPush newMailPush;
	private final GlideParamsProvider glideParamsProvider;

    public PushMailBodyState(StateContainer stateContainer, CommonDataManager dataManager, GlideParamsProvider glideParamsProvider,
                             MailboxContext mailboxContext, NewMailPush newMailPush) {
        super(stateContainer, dataManager, mailboxContext);
				this.newMailPush = newMailPush;
				this.glideParamsProvider = glideParamsProvider;
    }

	@Override
	OrdinaryPrefetch createOrdinaryPrefetch() {
		// A singleton list, because only the message named by the push is fetched.
		List<String> mailIds = Collections.singletonList(newMailPush.getMessageId());
		return new PrefetchBodiesByMessageIds(getDataManager().getApplication(), getMailboxContext(), glideParamsProvider, mailIds);
	}

	@Override
	void onMailboxSelected(MailboxContext mailboxContext) {
		// Order matters: the attachments state wins over smart reply, and popping is the fallback
		// when neither applies.
		if (isPrefetchAllowed()) {
			replace(new MailAttachmentsState(getContainer(), getDataManager(), mailboxContext, newMailPush.getMessageId()));
		} else if (SmartReplyState.isSmartReplyEnabled(getDataManager().getApplication())) {
			replace(new SmartReplyState(getContainer(), getDataManager(), mailboxContext));
		} else {
			pop(mailboxContext);
		}
	}

	@Override
	void onMailboxStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
		// User navigation abandons the push-specific chain in favour of the general mail-list
		// state.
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
}
