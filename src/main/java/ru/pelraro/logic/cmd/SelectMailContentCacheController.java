/*
 * Keeps the executors of recent successful mail content reads alive in a first-in-first-out queue
 * capped by a configured limit. Only SelectMailContent commands are accepted. A read that found
 * content is enqueued instead of going to the default controller, and once the queue exceeds the
 * limit the oldest entries are released. Failed or empty reads get the default handling.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Future;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.DefaultCacheController;
import ru.pelraro.util.Limits;

public class SelectMailContentCacheController extends DefaultCacheController {

	private final Queue<CacheController.ExecutorApi> pendingApis = new LinkedList<>();

	@Override
	public void handleExecution(Command<?, ?> cmd, Future<?> future, CacheController.ExecutorApi executorApi) {
		if (!(cmd instanceof SelectMailContent)) {
			// Rejecting any other command keeps the cast below valid.
			throw new IllegalArgumentException(cmd + " should be instance of SelectMailContent");
		}
		SelectMailContent selectMailContentCmd = (SelectMailContent) cmd;
		AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response = (AsyncDbHandler.CommonResponse) selectMailContentCmd.getResult();
		if (DatabaseCommandBase.isSuccessful(response) && response.getItem() != null) {
			enqueueApi(selectMailContentCmd.getContext(), executorApi);
		} else {
			super.handleExecution(cmd, future, executorApi);
		}
	}

	private void enqueueApi(Context context, CacheController.ExecutorApi executorApi) {
		// Adding and trimming happen under one lock, so concurrent executions cannot interleave
		// between them.
		synchronized (this) {
			pendingApis.add(executorApi);
			trimQueue(context);
		}
	}

	private void trimQueue(Context context) {
		int limit = Limits.from(context).getMailContentCacheSize();
		if (limit == 0) {
			// default size when no limit is configured
			limit = 7;
		}
		// Oldest entries are released first; with limit 7, adding an eighth entry releases the
		// first one added.
		while (pendingApis.size() > limit) {
			CacheController.ExecutorApi oldApi = pendingApis.poll();
			oldApi.release();
		}
	}
}
