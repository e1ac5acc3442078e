/*
 * Records a karma unsubscribe for one message as pending sync work and then asks for new mail to
 * be checked. The init block queues the insert of a reference row, and onExecuteCommand inspects
 * each finished child to decide what to append next. A reference insert that stored a row leads to
 * a sync action insert keyed by that row's id. A non-null result from the sync action insert then
 * leads to the check-new commands. Each child's result is passed back unchanged, and no group
 * result is set here.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.InsertSyncActionToDb
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory
import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.sync.KarmaParams
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.prefetch.CheckNewCommandBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ExecutorSelector

class KarmaUnsubscribeMessagePendingCmd(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    private val params: KarmaParams
) : CommandGroup() {

    init {
        // The stored reference holds the profile login, the message id and the sender, which the
        // later sync step reads back.
        addCommand(PendingReferenceCmdFactory.createInsertCommand(context, KarmaUnsubscribeInfo(mailboxContext.profile.login, params.msgId, params.sender)))
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, executorSelector: ExecutorSelector?): R? {
        // The child runs through the base class first, so its result is available to the branches
        // below.
        val result = super.onExecuteCommand(command, executorSelector)
        when (command) {
            is InsertSyncReferenceInfoCommand -> {
                // A zero count or another response type ends the chain here, so no sync action and
                // no check-new commands are added.
                if (result is AsyncDbHandler.CommonResponse<*, *> && result.count > 0) {
                    (result.item as KarmaUnsubscribeInfo?)?.let {
                        addCommand(
                            InsertSyncActionToDb(
                                context,
                                InsertSyncActionToDb.Params(SyncActionType.KARMA_UNSUBSCRIBE, it.id, mailboxContext.profile.login)
                            )
                        )
                    }
                }
            }
            is InsertSyncActionToDb -> {
                // Any non-null result counts here; the status inside it is not inspected.
                if (result != null) {
                    addCheckNewCommands()
                }
            }
        }
        return result
    }

    private fun addCheckNewCommands() {
        // Every command the builder returns is appended in the order the builder gives.
        CheckNewCommandBuilder(context, mailboxContext)
            .buildCommands()
            .forEach { addCommand(it) }
    }
}
