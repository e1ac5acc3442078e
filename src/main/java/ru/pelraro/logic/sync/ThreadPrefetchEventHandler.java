/*
 * When a thread list is opened for a non-null profile, tells the prefetcher, passing the thread id
 * that the base handler supplies.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class ThreadPrefetchEventHandler extends PrefetcherEventHandler {
	public ThreadPrefetchEventHandler(Account account, Prefetcher prefetcher, Bundle cmdBundle) {
		super(account, prefetcher, cmdBundle);
	}

	@Override
	void handle(MailboxContext profile) {
		// A null profile is ignored and nothing is prefetched.
		if (profile != null) {
			getPrefetcher().onThreadListOpened(profile, getThreadId());
		}
	}

}
