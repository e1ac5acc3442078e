/*
 * Builds the sync command for the thread list of a folder, keyed by a Long folder id, and handles
 * the finished load. buildSyncCommand logs a "Threads_Event" analytics event, a different name
 * from the message-list strategies' event, then returns the builder's threads command under the
 * given initiator. onLoadResult prefetches the folder on a forced sync and otherwise notifies the
 * account's thread uri.
 */
package ru.pelraro.logic.repository.strategy.network

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.strategy.StrategyEventEvaluator
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command

internal class ThreadsInFolderNetworkLoadStrategy(private val context: Context, private val dataManager: CommonDataManager) :
        NetworkLoadStrategy<Long> {
    override fun buildSyncCommand(params: LoadMailsParams<Long>,
                                  requestInitiator: RequestInitiator,
                                  forceSync: Boolean): SyncMailItemsCommand<*, *, *> {
        logEvent(context, forceSync)
        return SyncCommandBuilder
                .obtain(context)
                .withInitiator(requestInitiator)
                .threadsCommand(params)
    }

    @Analytics
    private fun logEvent(context: Context, @Analytics.Param forceSync: Boolean) {
        val params: MutableMap<String, String> = LinkedHashMap()
        val evaluator = StrategyEventEvaluator()
        // The event name comes from forceSync through the evaluator.
        params["Event"] = evaluator.getEventName(forceSync).toString()
        val isDummy = evaluator.abort()
        // Skipped for a DummyContext or when the evaluator aborts.
        if (context !is DummyContext && !isDummy) {
            AnalyticsLogger.from(context).logEvent("Threads_Event", params)
        }
    }

    override fun onLoadResult(params: LoadMailsParams<Long>,
                              cmd: Command<*, *>,
                              forceSync: Boolean) {
        // Unlike the message strategies, the non-forced branch notifies MailThreadRepresentation's
        // uri rather than MailMessage's, so the thread uri, not the message uri, is the one
        // notified.
        if (forceSync) {
            dataManager.prefetchFolder(params.containerId)
        } else {
            dataManager.notifyResourceChanged(MailThreadRepresentation.getContentUri(params.account))
        }
    }
}
