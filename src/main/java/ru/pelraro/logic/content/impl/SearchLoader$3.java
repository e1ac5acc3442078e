/*
 * Get-more counterpart of the refresh loader: the same local and server search commands, but run
 * through SearchGetMoreLoader.loadMore as one simultaneous group. Local results reach the
 * SearchLoader through deliverResult, which loadMore calls only for database responses without an
 * exception. Server status reaches it through handleCommand.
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

class SearchLoader$3 extends SearchLoader.SearchGetMoreLoader {
    /**
     * Must be set before loadMore runs, since every override here reads it.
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

    /**
     * The command returned here is the local half of the group; loadMore tells it apart from the
     * status command by its type.
     */
    @Override
    Command createCommand(LoadMailsParams params) {
        return createLocalCommand(params);
    }

    @Override
    <V> void deliverResult(LoadMailsParams<MailboxSearch> params, V result) {
        //noinspection unchecked
        SearchLoader.deliverLocalResult(loader, params, (AsyncDbHandler.CommonResponse) result);
    }

    @Override
    void handleCommand(LoadMailsParams<MailboxSearch> params, Command<?, ?> cmd) {
        SearchLoader.deliverCommandResult(loader, params, cmd);
    }
}
