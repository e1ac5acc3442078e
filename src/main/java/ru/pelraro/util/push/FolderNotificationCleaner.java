/*
 * Clears the push notifications of one folder for one account. deleteAction builds a folder query
 * for the profile, runs it with a DeleteRequestExecutor through the shared RequestArbiter, blocks
 * for the result and collects the pushes it returns. updateAction then silently passes everything
 * collected to the notification updater. The collected set is the only state the two actions
 * share, so updateAction reports whatever deleteAction has gathered so far.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteRequestExecutor;
import ru.pelraro.data.cmd.database.GetPushDbCommandInFolder;
import ru.pelraro.utils.Locator;

public class FolderNotificationCleaner extends BaseNotificationCleaner {

	private final long mFolderId;
	/**
	 * Wrapped as a synchronized set so each single call on it is atomic; the LinkedHashSet keeps
	 * first-seen order and drops repeated pushes.
	 */
	private final Set<NewMailPush> mPushesForDelete;

	public FolderNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String login,
			long folderId) {
		super(context, notificationUpdater, login);
		mFolderId = folderId;
		mPushesForDelete = Collections.synchronizedSet(new LinkedHashSet<NewMailPush>());
	}

	@Override
	protected void updateAction() {
		// Passes a copy, so pushes added later do not change the list the updater already
		// received.
		getNotificationUpdater().updateNotificationBarSilently(getAccount(), new ArrayList<NewMailPush>(mPushesForDelete));
	}

	@Override
	public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
		GetPushDbCommandInFolder.Params params = new GetPushDbCommandInFolder.Params(mProfileId, mFolderId);
		DeleteRequestExecutor deleteRequestExecutor = new DeleteRequestExecutor();
		RequestArbiter arbiter = Locator.locate(getContext(), RequestArbiter.class);
		try {
			AsyncDbHandler.CommonResponse<NewMailPush, String> response = new GetPushDbCommandInFolder<>(getContext(),
					params, deleteRequestExecutor).execute(arbiter).get();
			Collection<NewMailPush> items = response.getItems();
			// A response without items counts as an empty batch, so addAll never receives null.
			if (items == null) {
				items = Collections.emptySet();
			}
			mPushesForDelete.addAll(items);
			return response;
		} catch (InterruptedException e) {
			return new AsyncDbHandler.CommonResponse<NewMailPush, String>(e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "FolderNotificationCleaner{" +
				"mFolderId=" + mFolderId +
				", mPushesForDelete=" + mPushesForDelete +
				'}';
	}
}
