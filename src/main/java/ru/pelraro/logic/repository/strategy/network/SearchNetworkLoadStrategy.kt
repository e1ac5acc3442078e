/*
 * Runs a mailbox search over the network and applies its result. buildSyncCommand only chains
 * SyncCommandBuilder into a search command and logs no analytics event at build time. onLoadResult
 * reads the server's item count from a successful result back into the MailboxSearch held in
 * params, sends search analytics, then stops the search performance trace and notifies the
 * account's message uri.
 */
package ru.pelraro.logic.repository.strategy.network

import android.content.Context
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.SearchResultAnalytic
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor

internal class SearchNetworkLoadStrategy(private val context: Context,
                                         private val dataManager: CommonDataManager) : NetworkLoadStrategy<MailboxSearch> {
    override fun buildSyncCommand(
            params: LoadMailsParams<MailboxSearch>,
            requestInitiator: RequestInitiator,
            forceSync: Boolean): SyncMailItemsCommand<*, *, *> {
        return SyncCommandBuilder
                .obtain(context)
                .withInitiator(requestInitiator)
                .searchCommand(params)
    }

    override fun onLoadResult(params: LoadMailsParams<MailboxSearch>,
                              cmd: Command<*, *>,
                              forceSync: Boolean) {
        // Only an OK status is handled; any other result skips the count update and the analytics
        // but still reaches the trace stop and the notification below.
        when (cmd.getResult()) {
            is CommandStatus.OK<*> -> {
                val content = (cmd.getResult() as CommandStatus.OK<*>).data as CheckNewBase.ResultCheckNewHolder<*, MailboxSearch>
                val searchItem = content.containers[0] as MailboxSearch
                // Written onto the MailboxSearch held in params, so that object's serverItemsCount
                // reflects the server's answer.
                params.containerId.serverItemsCount = searchItem.serverItemsCount
                SearchResultAnalytic(searchItem).sendAnalytics(context)
            }
        }

        PerformanceMonitor.fromContext(context).getSearchServerTrace().stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))

    }
}
