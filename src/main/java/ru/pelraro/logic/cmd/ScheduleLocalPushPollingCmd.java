/*
 * Schedules or cancels a periodic sync for local push checks under a fixed sync identifier, chosen
 * by a count read from the configuration at construction. A positive value queues a sync request
 * that takes that value as its period argument; zero or less queues a cancellation instead. Only
 * the application context is passed on to the queued commands.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.config.Configuration;
import ru.pelraro.data.cmd.server.CancelSyncLocalPushesCommand;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.util.log.Log;

public class ScheduleLocalPushPollingCmd extends CommandGroup {
	private static final Log log = Log.getLog(ScheduleLocalPushPollingCmd.class);

	public ScheduleLocalPushPollingCmd(Context context, Configuration configuration) {
		Context appContext = context.getApplicationContext();
		int enabledAccounts = configuration.getMaxAccounts();
		schedulePolling(appContext, enabledAccounts);
	}

	private void schedulePolling(Context context, int enabledAccounts) {
		if (enabledAccounts > 0) {
			log.i("Scheduling local push check every " + enabledAccounts + " seconds");
			RequestSyncCommand.Params requestParams = new RequestSyncCommand.Params(null, "com.my.mail.local_pushes",
					new Bundle(), enabledAccounts, true);
			addCommand(new RequestSyncCommand(context, requestParams));
		} else {
			log.i("Cancelling local push check");
			addCommand(new CancelSyncLocalPushesCommand(context));
		}
	}
}
