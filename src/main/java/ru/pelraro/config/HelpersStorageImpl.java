/*
 * Passes helper reads and update transactions to the helpers repository found for the stored
 * context.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperUpdateTransaction;
import ru.pelraro.logic.helpers.HelpersRepositoryImpl;

public class HelpersStorageImpl implements HelpersStorage {
	private final Context context;

	public HelpersStorageImpl(Context context) {
		this.context = context;
	}

	@Override
	public Helper getHelper(int helperId) {
		return HelpersRepositoryImpl.from(context).getHelper(getMailboxContext(), helperId);
	}

	@Override
	public void applyTransaction(HelperUpdateTransaction transaction) {
		HelpersRepositoryImpl.from(context).updateHelper(getMailboxContext(), transaction);
	}

	/**
	 * Fetched on every call rather than cached, so each operation uses the mailbox context that is
	 * current at that moment.
	 */
	private MailboxContext getMailboxContext() {
		return CommonDataManager.getInstance(context).getMailboxContext();
	}
}
