/*
 * Records a snooze change locally and queues it for server sync. The chain writes the new date to
 * the message row, inserts a ChangeSnoozeSyncInfo through the pending-reference factory, then adds
 * a CHANGE_MAIL_SNOOZE sync action that points at that record's id, and finally adds the check-new
 * commands. Each step is added in onExecuteCommand only when the previous result shows success, so
 * a failed step ends the chain quietly.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.InsertSyncActionToDb
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.prefetch.CheckNewCommandBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector

internal class UpdateSnoozeCommandGroup(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        private val messageId: String,
        private val snoozeDate: Long,
        private val needRemove: Boolean)
    : CommandGroup() {
    /**
     * Login cached once and stored as the account of the sync record.
     */
    private val accountName = mailboxContext.profile.login

    init {
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        addCommand(UpdateSnoozeDbCmd(context,
                UpdateSnoozeDbCmd.Params(mailboxContext.profile.login, messageId, snoozeDate)))
    }

    @Throws(JSONException::class)
    override fun <R> onExecuteCommand
            (command: Command<*, R>, selector: ExecutorSelector): R? {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is UpdateSnoozeDbCmd -> {
                val response = result as AsyncDbHandler.CommonResponse<*, *>
                val payload: Long? = response.payload as? Long
                // A null, non-Long or negative payload, for example -1, stops the chain; only a
                // non-negative value is stored in the sync record.
                if (response.isSuccess && payload != null && payload >= 0) {
                    addCommand(PendingReferenceCmdFactory.createInsertCommand(
                            context,
                            ChangeSnoozeSyncInfo(
                                    accountName,
                                    messageId,
                                    snoozeDate,
                                    payload,
                                    needRemove)))
                }
            }
            is InsertSyncReferenceInfoCommand ->
                if (result is AsyncDbHandler.CommonResponse<*, *> && result.count > 0) {
                    (result.item as ChangeSnoozeSyncInfo?)?.run {
                        // The id is the one the inserted record received, which ties the sync
                        // action to that ChangeSnoozeSyncInfo row.
                        addCommand(InsertSyncActionToDb(context,
                                InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_SNOOZE,
                                        id, mailboxContext.profile.login)))
                    }
                }
            is InsertSyncActionToDb -> if (result != null) {
                // Any non-null insert result counts as success here and starts the check-new
                // commands.
                addCheckNewCommands()
            }
        }
        return result
    }

    private fun addCheckNewCommands() {
        // Every command the builder returns joins this group, after the sync action has been
        // stored.
        CheckNewCommandBuilder(context, mailboxContext)
                .buildCommands().forEach {
                    addCommand(it)
                }
    }

}
