/*
 * Get-more path for a folder's thread list, sharing the database command, sync command and folder
 * access check with the refresh path. It differs in two ways: handleCommand notifies the
 * account-wide thread-representation content URI rather than one folder, and the analytics event
 * carries Event=ServerRequest_GetMore under Threads_Event. Context for both commands comes from
 * the owning ThreadsLoader.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadThreadRepresentations;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;

class ThreadsLoader$3 extends BaseEntityManager.GetMoreLoader<Long, MailThreadRepresentation> {
    /**
     * Owning loader; createSyncCommand and createDatabaseCommand both read its context, so it must
     * be assigned first.
     */
    ThreadsLoader loader;

    @Override
    Command createCommand(LoadMailsParams params) {
        return createDatabaseCommand(params);
    }

    @Override
    void handleCommand(LoadMailsParams<Long> params, Command<?, ?> command) {
        // The URI is built from params.getAccount(), so every observer of that account's thread
        // list is notified.
        getDataManager().notifyResourceChanged(MailThreadRepresentation.getContentUri(params.getAccount()));
    }

    @Analytics
    @Override
    SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<Long> requestParams, RequestInitiator initiator) {
        SyncThreadsCommand command = SyncCommandBuilder.obtain(loader.context)
                .withInitiator(initiator)
                .threadsCommand(requestParams);
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Event", String.valueOf("ServerRequest_GetMore"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Threads_Event", eventParams);
        }
        return command;
    }

    DatabaseCommandBase<LoadMailsParams<Long>, MailThreadRepresentation, Integer> createDatabaseCommand(LoadMailsParams<Long> params) {
        return new LoadThreadRepresentations(loader.context, params);
    }

    @Override
    protected PendingAccessChecker configureAccessChecker(PendingAccessChecker accessChecker) {
        // Unboxes entityId, so the folder key must be non-null when the access checker is
        // configured.
        return accessChecker.includeFolders(entityId.longValue());
    }
}
