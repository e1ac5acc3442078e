/*
 * Syncs pushed messages for one folder as soon as it is constructed. It refreshes notifications
 * when new data arrives. If the server denies access to the folder, it asks the database for any
 * folder with allowed access that matches the folder name and syncs that folder instead. All sync
 * and lookup work is added to this command group through the PushSyncExecutor or addCommand, so it
 * runs as part of the group.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetAnyAccessAllowedFolderCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.CallbackCommandGroup;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.push.NotificationHandler;

public class SyncPushesFolderCommand extends CallbackCommandGroup {
	private final Context context;
	private final long folderId;
	private final CommonDataManager dataManager;
	private final PushSyncExecutor executor;
	private final String folderName;

	public SyncPushesFolderCommand(Context context, long folder, String folderName, PushSyncExecutor executor) {
		this.context = context.getApplicationContext();
		this.folderId = folder;
		this.folderName = folderName;
		this.dataManager = CommonDataManager.getInstance(this.context);
		this.executor = executor;
		// Sync starts inside the constructor, so every field it reads must be assigned above this
		// call.
		startSync();
	}

	private void startSync() {
		MailboxContext mailboxContext = dataManager.getMailboxContext();
		LoadMailsParams<Long> params = new LoadMailsParams<>(mailboxContext, folderId, 0, 60);
		executor.syncPushes(params, this, new PushSyncExecutor.Callback() {
			@Override
			public void onResult(CommandStatus<?> result) {
				// Access denied is the only status that triggers the fallback. Statuses other than
				// access denied and OK are ignored.
				if (result instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED) {
					fallbackToAccessibleFolder();
				} else if (result instanceof CommandStatus.OK) {
					// NOT_MODIFIED is tested only inside the OK branch. An unchanged result skips
					// the notification refresh, and every other OK result refreshes.
					if (result instanceof CommandStatus.NOT_MODIFIED) {
						//ignore
					} else {
						refreshNotifications();
					}
				}
			}
		});
	}

	private void fallbackToAccessibleFolder() {
		addCommand(new GetAnyAccessAllowedFolderCommand(context, folderName), new CallbackCommandGroup.Callback() {
			@Override
			public void onCommandComplete(CallbackCommandGroup.Host host, Command command, Object result) {
				handleResponse(host, (GetAnyAccessAllowedFolderCommand) command, (AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>) result);
			}

			public void handleResponse(CallbackCommandGroup.Host host, GetAnyAccessAllowedFolderCommand command, AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> response) {
				if (response == null || response.getItem() == null) {
					// If the lookup found no folder, the fallback syncs folder id 0.
					syncFolderById(0);
				} else {
					syncFolderById(response.getItem().getId());
				}
			}
		});
	}

	private void syncFolderById(long folderId) {
		MailboxContext mailboxContext = dataManager.getMailboxContext();
		LoadMailsParams<Long> params = new LoadMailsParams<>(mailboxContext, folderId, 0, 0);
		// Unlike the first pass, the fallback refreshes notifications on any result, including
		// errors and NOT_MODIFIED.
		executor.syncPushes(params, this, new PushSyncExecutor.Callback() {
			@Override
			public void onResult(CommandStatus<?> result) {
				refreshNotifications();
			}
		});
	}

	private void refreshNotifications() {
		NotificationHandler.from(context).refreshNotification();
	}
}
