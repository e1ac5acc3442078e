/*
 * Get-more path for one thread's messages. It builds the same LoadThreadMessages database command
 * and SyncThreadMessagesCommand as the refresh path. It differs in two ways: after a command it
 * notifies the account-wide message content URI, and its analytics event carries
 * Event=ServerRequest_GetMore under MessageList_Event. Both commands take the context of the
 * owning ThreadMessagesLoader.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadThreadMessages;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;

class ThreadMessagesLoader$3 extends BaseEntityManager.GetMoreLoader<String, MailMessage> {
    /**
     * Owning loader; its context is read by createSyncCommand and createDatabaseCommand, so it
     * must be assigned first.
     */
    ThreadMessagesLoader loader;

    @Override
    Command createCommand(LoadMailsParams params) {
        return createDatabaseCommand(params);
    }

    @Override
    void handleCommand(LoadMailsParams<String> params, Command<?, ?> command) {
        // The URI comes from params.getAccount(), so every observer of that account's messages is
        // notified, not only those of this thread.
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    @Analytics
    @Override
    SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<String> requestParams, RequestInitiator initiator) {
        SyncThreadMessagesCommand command = SyncCommandBuilder.obtain(loader.context)
                .withInitiator(initiator)
                .threadMessagesCommand(requestParams);
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Event", String.valueOf("ServerRequest_GetMore"));
        // Under a DummyContext nothing is logged, but the command is returned as usual.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Event", eventParams);
        }
        return command;
    }

    DatabaseCommandBase<LoadMailsParams<String>, MailMessage, Integer> createDatabaseCommand(LoadMailsParams<String> params) {
        return new LoadThreadMessages(loader.context, params);
    }
}
