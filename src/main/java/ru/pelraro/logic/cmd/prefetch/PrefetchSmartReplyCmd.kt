/*
 * Prefetches smart replies for messages of one mailbox. Construction queues a database query for
 * messages that lack a smart reply. When it returns, onExecuteCommand queues a counter update and
 * one reply request per message, then counts the successful replies. When the queue runs dry, it
 * either refreshes the notification or schedules a retry job. Analytics events are logged for each
 * request and each result.
 */
package ru.pelraro.logic.cmd.prefetch

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.GetAllMessagesWithoutSmartReplyCommand
import ru.pelraro.data.cmd.database.UpdateNewMailPushCounterAndTimeCommand
import ru.pelraro.data.cmd.server.SmartReplyRequestCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.push.NotificationHandler
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils

class PrefetchSmartReplyCmd(context: Context,
                            mailboxContext: MailboxContext,
                            timer: TimeUtils.Time) : OrdinaryPrefetch(context, mailboxContext) {

    /**
     * Captured once at construction and used both as the base for the query cutoff and as the time
     * written by the counter update, so both refer to the same instant.
     */
    private val startTime = timer.currentTimeMillis()

    /**
     * Maps message id to push counter. It is set only after a non-empty query result; it stays
     * null when the query fails or finds nothing, so finishPrefetch neither retries nor refreshes.
     */
    private var msgCounters: Map<String, Int>? = null
    /**
     * Counts reply requests whose status passed NetworkCommand.statusOK; finishPrefetch compares
     * it with the size of msgCounters.
     */
    private var successCount = 0

    init {
        val settings = ConfigurationRepository.from(context).configuration.notificationSmartReplies
        // The setting is multiplied by 1000 and subtracted from startTime; for example, 600 gives
        // a cutoff 600000 ms before startTime.
        val maxPeriod = settings.maxReplies * 1000
        addCommand(GetAllMessagesWithoutSmartReplyCommand(context, GetAllMessagesWithoutSmartReplyCommand.Params(startTime - maxPeriod, settings.minLength, mailboxContext.profile.login)))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> onExecuteCommand(command: Command<*, T>?, executorSelector: ExecutorSelector?): T? {
        // The parent runs the command first; the result is then inspected by the command's
        // concrete type and returned unchanged.
        val status = super.onExecuteCommand(command, executorSelector)
        when (command) {
            is GetAllMessagesWithoutSmartReplyCommand -> {
                val res = (status as AsyncDbHandler.CommonResponse<*, *>)
                // A failed query queues nothing, so the check below finishes with no retry.
                if (res.isSuccess) {
                    onAllMsgIdsLoaded(res)
                }
            }
            is SmartReplyRequestCmd -> {
                onSmartReplyResult(command, status as CommandStatus<*>)
            }
        }
        // Checked after every command, so finishing happens once the last queued command of either
        // kind has completed.
        if (!hasMoreCommands()) {
            finishPrefetch()
        }
        return status
    }

    @Suppress("UNCHECKED_CAST")
    private fun onAllMsgIdsLoaded(res: AsyncDbHandler.CommonResponse<*, *>) {
        val data = res.payload as List<PushWithSmartReplyData>
        if (data.isNotEmpty()) {
            // Duplicate ids collapse into one entry with the last counter winning, so at most one
            // request is queued per id.
            val localIdToCounter = data.asSequence().map { Pair(it.msgId, it.counter) }.toMap()
            updateCounterAndRequestReplies(localIdToCounter.keys)
            // Logs one request event per message, tagged with its bucketed counter.
            localIdToCounter.values.forEach { sendRequestAnalytics(context, countByPushCounter(it)) }
            msgCounters = localIdToCounter
        } else {
            // With nothing to prefetch, the result is set at once.
            setResult(CommandStatus.OK<Any>())
        }
    }

    private fun finishPrefetch() {
        msgCounters?.let {
            // Some replies were not received: try again later
            if (it.size > successCount) {
                schedulePrefetchJob()
            } else {
                NotificationHandler.from(context).refreshNotification()
            }
        }
        setResult(CommandStatus.OK<Any>())
    }

    private fun onSmartReplyResult(cmd: SmartReplyRequestCmd, status: CommandStatus<*>) {
        if (NetworkCommand.statusOK(status)) {
            successCount++
        }
        msgCounters?.let {
            sendResultAnalytics(context, countByPushCounter(it.getValue(cmd.msgId)), status.javaClass.simpleName)
        }
    }

    private fun updateCounterAndRequestReplies(msgIds: Iterable<String>) {
        // Queued before the reply requests, so the counters and time are written with startTime
        // before any request runs; login must be non-null here.
        addCommand(UpdateNewMailPushCounterAndTimeCommand(context, UpdateNewMailPushCounterAndTimeCommand.Params(login!!, msgIds, startTime)))
        val requests = msgIds.map { SmartReplyRequestCmd(context, mailboxContext, it) }
        requests.forEach { addCommand(it) }
    }

    private fun schedulePrefetchJob() {
        val conf = ConfigurationRepository.from(context).configuration
        // Uses the same setting as the query window, here directly as a delay in seconds.
        val delay = conf.notificationSmartReplies.maxReplies
        val dispatcher = Locator.from(context).locate(JobDispatcher::class.java)
        // The retry job requires network and the data manager, and it recreates this command for
        // the same login.
        dispatcher.schedule(JobParams.Builder(PushSmartRepliesPrefetchJob(login!!)).setDelayInSeconds(delay).setNetworkRequired().setDataManagerRequired().build())
    }

    @Analytics
    private fun sendRequestAnalytics(context: Context, @Analytics.Param count: String) {
        val params = mapOf(
                "count" to "$count"
        )
        // Events are skipped when the context is a DummyContext.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("PrefetchSmartReplyRequest_Action", params)
        }
    }

    @Analytics
    private fun sendResultAnalytics(context: Context, @Analytics.Param count: String, @Analytics.Param status: String) {
        val params = mapOf(
                "count" to "$count",
                "status" to "$status"
        )
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("PrefetchSmartReplyRequest_Result", params)
        }
    }

    /**
     * Buckets counters for analytics: -3 gives "0", 7 gives "7", and 51 gives "Over50".
     */
    private fun countByPushCounter(counter: Int): String = when {
        counter <= 0 -> "0"
        counter > 50 -> "Over50"
        else -> "$counter"
    }

    /**
     * One row of the query result: a message id and its push counter.
     */
    data class PushWithSmartReplyData(val msgId: String, val counter: Int)
}
