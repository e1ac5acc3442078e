/*
 * Refresh loader for a search that pairs a local database search with a server sync and routes
 * both results back into the owning SearchLoader. createCommand supplies the local
 * SearchLocalCommand, and createSyncCommand builds the server search command carrying the request
 * initiator. onResult and handleCommand forward to SearchLoader's package-level static helpers.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SearchLocalCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;

class SearchLoader$2 extends BaseEntityManager.RefreshLoader<MailboxSearch, MailMessage> {
    /**
     * Must be assigned before any override runs, since each one dereferences it for the context or
     * for result delivery.
     */
    SearchLoader loader;

    @Override
    SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<MailboxSearch> params, RequestInitiator initiator) {
        return SyncCommandBuilder.obtain(loader.context)
                .withInitiator(initiator)
                .searchCommand(params);
    }

    DatabaseCommandBase<LoadMailsParams<MailboxSearch>, MailMessage, Integer> createLocalCommand(LoadMailsParams<MailboxSearch> params) {
        return new SearchLocalCommand(loader.context, params);
    }

    @Override
    Command createCommand(LoadMailsParams params) {
        return createLocalCommand(params);
    }

    /**
     * The result is cast to a database CommonResponse, so it must come from the local command and
     * not from the sync command.
     */
    @Override
    <V> void onResult(LoadMailsParams<MailboxSearch> params, V o) {
        //noinspection unchecked
        SearchLoader.deliverLocalResult(loader, params, (AsyncDbHandler.CommonResponse) o);
    }

    @Override
    void handleCommand(LoadMailsParams<MailboxSearch> params, Command<?, ?> cmd) {
        SearchLoader.deliverCommandResult(loader, params, cmd);
    }
}
