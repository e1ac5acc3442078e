/*
 * Runs the folder merge but answers with the folders that were inserted or updated instead of the
 * base response. The delegate extends MergeFoldersDelegate and appends each inserted or updated
 * folder to changedFolders after the base handling. executeDb discards the base response and wraps
 * that list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class MergeFoldersGetChanged extends MergeFolders {

	/**
	 * Filled by the delegate's callbacks while the merge runs; the response wraps this same list.
	 */
	private final List<MailBoxFolder> changedFolders = new ArrayList<>();

	public MergeFoldersGetChanged(Context context, Params<MailBoxFolder> params) {
		super(context, params);
	}

	@Override
	protected AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> executeDb(ExecutorSelector selector) {
		// The base call still rethrows on an exception response, so a failed merge never returns
		// the changed list.
		super.executeDb(selector);
		return new AsyncDbHandler.CommonResponse<>(changedFolders);
	}

	@Override
	protected ContentMerger.ContentMergerDelegate<Long, MailBoxFolder> createDelegate(Dao<MailBoxFolder, Integer> dao) {
		Dao<MailboxProfile, String> accountDao = MailContentProvider.getAccountDao(getContext());

		return new MergeFoldersDelegate(this, dao, accountDao, folderComparator) {
			@Override
			public void onItemUpdated(MailBoxFolder newElement, MailBoxFolder oldElement, int sortIndex) {
				// The folder is recorded only after the base update returns, so an update that
				// throws leaves it out.
				super.onItemUpdated(newElement, oldElement, sortIndex);
				changedFolders.add(newElement);
			}

			@Override
			public void onItemInserted(MailBoxFolder item, int sortIndex) {
				super.onItemInserted(item, sortIndex);
				changedFolders.add(item);
			}
		};
	}

	@Override
	protected Object onExecute(ExecutorSelector selector) {
		return executeDb(selector);
	}
}
