/*
 * A stack of prefetcher states plus their environment; states push, pop and switch mailbox through
 * it.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.content.MailboxContext;

public interface StateContainer extends PrefetcherEnvironment {

	enum Mode {
		THREAD, MAIL
	}

	void pushState(PrefetcherState state);

	void popState(PrefetcherState state);

	void switchMailbox(MailboxContext mailboxContext);
}
