/*
 * Clears push notifications for a given list of message ids of one account. deleteAction runs one
 * blocking by-message query per id with a DeleteRequestExecutor through the RequestArbiter. It
 * gathers the returned pushes and sums their counts. updateAction hands the gathered pushes to the
 * notification updater silently. The synchronized set of gathered pushes is the state the two
 * actions share.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteRequestExecutor;
import ru.pelraro.data.cmd.database.GetPushDbCommandByMessageId;
import ru.pelraro.utils.Locator;

public class MessageNotificationCleaner extends BaseNotificationCleaner {

	private final Set<NewMailPush> mDeletedItems;
	private final String[] mMessageIds;

	public MessageNotificationCleaner(Context context, NotificationUpdater notificationUpdater,
			String account, String[] messageIds) {
		super(context, notificationUpdater, account);
		// Copied so later changes to the caller's array do not alter which messages are cleared; a
		// null array fails here.
		mMessageIds = Arrays.copyOf(messageIds, messageIds.length);
		mDeletedItems = Collections.synchronizedSet(new LinkedHashSet<NewMailPush>());
	}

	@Override
	protected void updateAction() {
		getNotificationUpdater().updateNotificationBarSilently(getAccount(), getEntities());
	}

	public List<NewMailPush> getEntities() {
		// Returns a fresh list on each call, in first-seen order, so callers cannot change the
		// shared set.
		return new ArrayList<>(mDeletedItems);
	}


	@Override
	public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
		int linesCount = 0;
		for (String messageId : mMessageIds) {
			GetPushDbCommandByMessageId.Params params = new GetPushDbCommandByMessageId.Params(mProfileId, messageId);
			DeleteRequestExecutor deleteRequestExecutor = new DeleteRequestExecutor();
			try {
				AsyncDbHandler.CommonResponse<NewMailPush, String> response = new GetPushDbCommandByMessageId<>(getContext(),
						params, deleteRequestExecutor).execute(Locator.locate(getContext(), RequestArbiter.class)).get();
				Collection<NewMailPush> items = response.getItems();
				if (items == null) {
					items = Collections.emptySet();
				}
				mDeletedItems.addAll(items);
				// Counts add up across ids, for example counts 2 and 1 for two ids give 3; with no
				// ids the result is an empty list and 0.
				linesCount += response.getCount();
			} catch (InterruptedException ex) {
				// An interruption stops the loop early, but pushes already gathered for earlier
				// ids stay in the set for updateAction.
				return new AsyncDbHandler.CommonResponse<NewMailPush, String>(ex);
			} catch (ExecutionException ex) {
				throw new RuntimeException(ex);
			}
		}
		return new AsyncDbHandler.CommonResponse<NewMailPush, String>(new ArrayList<>(mDeletedItems), linesCount, null);
	}

	@Override
	public String toString() {
		return "MessageNotificationCleaner{" +
				"mMessageIds=" + Arrays.toString(mMessageIds) +
				'}';
	}
}
