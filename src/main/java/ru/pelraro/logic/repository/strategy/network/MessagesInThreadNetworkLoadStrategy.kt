/*
 * Builds and completes network loads of the messages inside one thread, whose container id is a
 * String rather than the Long folder id used by the folder strategies. buildSyncCommand logs a
 * "MessageList_Event" for the forceSync choice and returns the builder's thread messages command
 * under the given initiator. onLoadResult then reacts to the finished load using the same
 * String-keyed params type.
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

internal class MessagesInThreadNetworkLoadStrategy(private val context: Context,
                                                   private val dataManager: CommonDataManager) : NetworkLoadStrategy<String> {
    override fun buildSyncCommand(
            params: LoadMailsParams<String>,
            requestInitiator: RequestInitiator,
            forceSync: Boolean): SyncMailItemsCommand<*, *, *> {
        logEvent(context, forceSync)
        // The builder is obtained from the stored context and given the initiator before
        // threadMessagesCommand turns the thread params into the command.
        return SyncCommandBuilder
                .obtain(context)
                .withInitiator(requestInitiator)
                .threadMessagesCommand(params)
    }

    @Analytics
    private fun logEvent(context: Context, @Analytics.Param forceSync: Boolean) {
        val params: MutableMap<String, String> = LinkedHashMap()
        val evaluator = StrategyEventEvaluator()
        params["Event"] = evaluator.getEventName(forceSync).toString()
        // A fresh evaluator is made on each call, so its abort answer is taken anew every time and
        // nothing is kept between calls.
        val isDummy = evaluator.abort()
        // Skipped for a DummyContext or when the evaluator aborts.
        if (context !is DummyContext && !isDummy) {
            AnalyticsLogger.from(context).logEvent("MessageList_Event", params)
        }
    }

    override fun onLoadResult(params: LoadMailsParams<String>,
                              cmd: Command<*, *>,
                              forceSync: Boolean) {
        // A forced sync calls prefetchThread with the thread id, not prefetchFolder; otherwise only
        // the account's message uri is notified.
        if (forceSync) {
            dataManager.prefetchThread(params.containerId)
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
        }
    }
}
