/*
 * Builds the sync command for messages in a folder, identified by a Long container id, and handles
 * the outcome of that load. Each buildSyncCommand call first logs a "MessageList_Event" keyed by
 * forceSync, then obtains a SyncCommandBuilder, sets the request initiator and produces a messages
 * command. When the load completes, onLoadResult prefetches the folder for a forced sync or, for a
 * normal one, notifies the account's MailMessage content uri.
 */
package ru.pelraro.logic.repository.strategy.network

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.strategy.StrategyEventEvaluator
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command

internal class MessagesInFolderNetworkLoadStrategy(private val context: Context,
                                                   private val dataManager: CommonDataManager) : NetworkLoadStrategy<Long> {
    override fun buildSyncCommand(
            params: LoadMailsParams<Long>,
            requestInitiator: RequestInitiator,
            forceSync: Boolean): SyncMailItemsCommand<*, *, *> {
        logEvent(context, forceSync)
        return SyncCommandBuilder
                .obtain(context)
                .withInitiator(requestInitiator)
                .messagesCommand(params)
    }

    @Analytics
    private fun logEvent(context: Context, @Analytics.Param forceSync: Boolean) {
        val params: MutableMap<String, String> = LinkedHashMap()
        val evaluator = StrategyEventEvaluator()
        // The single "Event" entry holds the evaluator's name for the forceSync value, turned into
        // a String so it fits the map.
        params["Event"] = evaluator.getEventName(forceSync).toString()
        val isDummy = evaluator.abort()
        // Skipped for a DummyContext or when the evaluator aborts, so those runs send no
        // event.
        if (context !is DummyContext && !isDummy) {
            AnalyticsLogger.from(context).logEvent("MessageList_Event", params)
        }
    }

    override fun onLoadResult(params: LoadMailsParams<Long>,
                              cmd: Command<*, *>,
                              forceSync: Boolean) {
        // With forceSync the folder id goes to prefetchFolder; without it, nothing is prefetched
        // and only a change notification is sent.
        if (forceSync) {
            dataManager.prefetchFolder(params.containerId)
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
        }
    }
}
