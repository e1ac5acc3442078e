/*
 * Carries out one queued karma unsubscribe: it loads the stored record, removes the message
 * through the mailbox transport, then clears a flag and cleans karma for the sender. The group
 * starts as NOT_EXECUTED with a database select for the given id. When exactly one record comes
 * back, it is kept in syncInfo and the removal is queued. A finished MoveOperation either ends the
 * group with its failure status or, on success or NOT_EXIST, queues the flag update and the server
 * cleanup. The cleanup's result becomes the group result. Analytics events mark the attempt and
 * its outcome unless the context is a DummyContext.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand
import ru.pelraro.data.cmd.database.karma.SelectKarmaUnsubscribeSyncInfoCommand
import ru.pelraro.data.cmd.server.CleanKarmaAfterUnsubscribeMessageCmd
import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.logic.cmd.MoveOperation
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.NetworkCommandStatus

class SyncKarmaUnsubscribeCmd(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    id: Int
) : CommandGroup() {

    /**
     * This is assigned only when the select returns one record, which is also the only path that
     * queues a removal, so onMessagesMoved reads it after it is set.
     */
    private lateinit var syncInfo: KarmaUnsubscribeInfo

    init {
        // The group reports NOT_EXECUTED unless a later branch replaces it.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        addCommand(SelectKarmaUnsubscribeSyncInfoCommand(context, id))
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, executorSelector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, executorSelector)
        when (command) {
            is SelectKarmaUnsubscribeSyncInfoCommand -> {
                // The select result must be a CommonResponse; any other value fails this cast.
                val response = result as AsyncDbHandler.CommonResponse<*, *>
                // Zero or several matching records end the group with OK, and no message is
                // removed.
                if (response.count == 1) {
                    syncInfo = response.item as KarmaUnsubscribeInfo
                    deleteUnsubscribedMessage(syncInfo)
                } else {
                    setResult(CommandStatus.OK<Any>())
                }
            }
            is MoveOperation -> {
                // Only the status class name is logged, for example "NO_STATUS" when the result is
                // not a CommandStatus.
                val commandResult = (result as? CommandStatus<*>)?.javaClass?.name ?: "NO_STATUS"
                logResult(context, commandResult)
                when {
                    // a message that no longer exists is treated like a moved one
                    !NetworkCommand.statusOK(result) && result !is NetworkCommandStatus.NOT_EXIST<*> -> {
                        // The failing move status becomes the group result, and no flag or cleanup
                        // commands are queued.
                        setResult(result)
                    }
                    else -> {
                        onMessagesMoved(command)
                    }
                }
            }
            is CleanKarmaAfterUnsubscribeMessageCmd -> {
                setResult(result)
            }
        }
        return result
    }

    private fun deleteUnsubscribedMessage(info: KarmaUnsubscribeInfo) {
        logAction(context)
        addCommand(mailboxContext.transport.removeMessages(context,
            mailboxContext,
            arrayOf(info.messageId)))
    }

    private fun onMessagesMoved(operation: MoveOperation) {
        // The ids come from the finished operation, so both follow-up commands act on the same
        // messages.
        val mailIds = operation.mailIds
        // Removes the bit 1 shl 3 from the flags of these ids for the current profile login.
        addCommand(
            SetMessagesFlagCommand(
                context,
                SetMessagesFlagCommand.Params.removeFlag(1 shl 3, mailIds, mailboxContext.profile.login)
            )
        )
        // Queued after the flag update, so the group result comes from this command.
        addCommand(CleanKarmaAfterUnsubscribeMessageCmd(context,
            mailboxContext,
            syncInfo.sender,
            mailIds.toList()))
    }

    @Analytics
    private fun logResult(context: Context, @Analytics.Param code: String) {
        val map = mutableMapOf<String, String>()
        map["code"] = code
        // DummyContext skips the logger, so no event is sent.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                "UnsubscribeDeletePromo_Result",
                map
            )
        }
    }

    @Analytics
    private fun logAction(context: Context) {
        val documentObject = "UnsubscribeDeletePromo_Action"
        // This event carries no parameters.
        val map = mutableMapOf<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                documentObject,
                map
            )
        }
    }
}
