/*
 * Supplies the three loaders a BaseEntityManager uses for a list of mail messages keyed by a Long
 * folder id: one reading the in-memory mail cache, one for refreshing and one for loading more.
 * The refresh and get-more loaders build the same two commands. The first is a LoadMails database
 * command. The second is a SyncMessagesCommand built through SyncCommandBuilder, which also logs
 * an analytics event. The two loaders differ only in the event name and in what handleCommand does
 * with the params. Each loader adds its entity id as an extra folder on the access checker, so
 * that folder takes part in the access check.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadMails;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MessagesLoader", logLevel = Level.D)
class MessagesLoader extends BaseEntityManager<MailMessage, Long> {

    private static final Log LOG = Log.getLog(MessagesLoader.class);
    /**
     * Application context taken from the data manager in the constructor; both server-backed
     * loaders reach it as loader.context for LoadMails and SyncCommandBuilder.
     */
    Context context;

    MessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        this.context = dataManager.getApplication();
    }

    protected FromCacheLoader createFromCacheLoader() {
        return new FromCacheLoader() {

            Long folderId;

            protected ObservableFuture<List<MailMessage>> loadMessages() {
                // The cache result is copied into a new ArrayList, so the returned list is
                // separate from the one the cache handed back; entityId is cast to the Long folder
                // id and the loader's limit is passed along.
                List<MailMessage> messages = new ArrayList<>(dataManager.getMailCache().getMessagesCache().getMessages((Long) entityId, limit));
                // The cache read is synchronous, so the list is wrapped in an already-completed
                // future to match the future type the other loaders return.
                return new AlreadyDoneObservableFuture<>(messages);
            }

            @Override
            protected Object doLoad() throws AccessibilityException {
                return loadMessages();
            }

            @Override
            protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
                // PendingAccessChecker clears extra folders after every verifyAccess, so this
                // folder counts for a single verification only.
                return checker
                        .addExtraFolders((Long) entityId);
            }
        };
    }

    protected RefreshLoader<Long, MailMessage> createRefreshLoader() {
        return new RefreshLoader<Long, MailMessage>() {

            // Explicit outer reference, needed because createSyncCommand declares a local named
            // context that shadows the outer field.
            MessagesLoader loader = MessagesLoader.this;

            @Override
            Command createCommand(LoadMailsParams params) {
                return createDatabaseCommand(params);
            }

            @Override
            void handleCommand(LoadMailsParams<Long> loadParams, Command<?, ?> command) {
                // After a refresh, the container folder of the loaded messages is prefetched
                // through the data manager.
                getDataManager().prefetchFolder(loadParams.getContainerId());
            }

            @Analytics
            @Override
            SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
                SyncMessagesCommand command = SyncCommandBuilder.obtain(loader.context)
                        .withInitiator(requestInitiator)
                        .messagesCommand(loadParams);
                // The analytics context comes from getContext(), not from loader.context; with a
                // DummyContext the event is skipped.
                Context context = getContext();
                Map<String, String> params = new LinkedHashMap<>();
                // Both loaders log under the same "MessageList_Event" name; only this Event value
                // tells a refresh from a get-more.
                params.put("Event", String.valueOf("ServerRequest_Update"));
                if ((context instanceof DummyContext) == false) {
                    AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Event", params);
                }
                return command;
            }

            DatabaseCommandBase<LoadMailsParams<Long>, MailMessage, Integer> createDatabaseCommand(LoadMailsParams<Long> params) {
                return new LoadMails(loader.context, params);
            }

            @Override
            protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
                // The loader is typed on Long, so entityId needs no cast here, unlike in the cache
                // loader.
                return checker.addExtraFolders(entityId);
            }
        };
    }

    protected GetMoreLoader<Long, MailMessage> createGetMoreLoader() {
        return new GetMoreLoader<Long, MailMessage>() {

            MessagesLoader loader = MessagesLoader.this;

            @Override
            Command createCommand(LoadMailsParams params) {
                return createDatabaseCommand(params);
            }

            @Override
            void handleCommand(LoadMailsParams<Long> loadParams, Command<?, ?> command) {
                // After loading more, observers of the account's message content URI are notified,
                // so lists bound to it can reload.
                getDataManager().notifyResourceChanged(MailMessage.getContentUri(loadParams.getAccount()));
            }

            @Analytics
            @Override
            SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
                SyncMessagesCommand command = SyncCommandBuilder.obtain(loader.context)
                        .withInitiator(requestInitiator)
                        .messagesCommand(loadParams);
                Context context = getContext();
                Map<String, String> params = new LinkedHashMap<>();
                // Marks this server request as a get-more, as opposed to the refresh loader's
                // update.
                params.put("Event", String.valueOf("ServerRequest_GetMore"));
                if ((context instanceof DummyContext) == false) {
                    AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Event", params);
                }
                return command;
            }

            DatabaseCommandBase<LoadMailsParams<Long>, MailMessage, Integer> createDatabaseCommand(LoadMailsParams<Long> loadParams) {
                return new LoadMails(loader.context, loadParams);
            }

            @Override
            protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
                return checker.addExtraFolders(entityId);
            }
        };
    }
}
