/*
 * Applies one pending snooze change, identified by a database row id, to the server, and rolls the
 * local change back if the server rejects it. Each finished command's result goes through
 * onExecuteCommand, which picks and adds the next command, so the steps run as a chain: select the
 * sync record, send a remove or update request, and on rejection restore the old date and then
 * delete the record. The group result starts as NOT_EXECUTED and becomes OK only at the steps that
 * end the chain; other server statuses add nothing and leave it unchanged.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.my.mail.R
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.reminder.RemoveChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.SelectChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.server.AbstractSnoozeRequest
import ru.pelraro.data.cmd.server.RemoveSnoozeRequest
import ru.pelraro.data.cmd.server.UpdateSnoozeRequest
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.util.reporter.AppErrorReporter
import ru.pelraro.util.reporter.BaseAppReporter

internal class SyncSnoozedMessagesCommandGroup(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        rowId: Int) : CommandGroup() {

    init {
        // Stays NOT_EXECUTED if the chain stops before any step sets OK.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        addCommand(SelectChangeSnoozeSyncInfoCommand(context, rowId))
    }

    @Throws(JSONException::class)
    override fun <Result> onExecuteCommand(command: Command<*, Result>, selector: ExecutorSelector): Result? {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is SelectChangeSnoozeSyncInfoCommand -> (result as AsyncDbHandler.CommonResponse<*, *>).run {
                // Only a single matching row triggers a request; a count of zero or of more than
                // one ends the group as OK with nothing sent.
                if (count == 1) {
                    scheduleSnoozeRequest(item as ChangeSnoozeSyncInfo)
                } else {
                    setResult(CommandStatus.OK<Any>())
                }
            }
            is RemoveSnoozeRequest, is UpdateSnoozeRequest -> when (result) {
                is CommandStatus.OK<*> -> setResult(CommandStatus.OK<Any>())
                is MailCommandStatus.ERROR_DATE_RANGE,
                is MailCommandStatus.MESSAGE_NOT_EXIST -> {
                    // Server rejected the change: notify the user and restore the previous snooze date locally
                    showUpdateError()
                    // Both request types' params must implement RollbackParam, or this cast
                    // throws; this is how the previous date is recovered without knowing which
                    // request ran.
                    val rollbackParams = command.params as RollbackParam
                    // The database rollback is chained before removing the sync record, so the
                    // record is deleted only after UpdateSnoozeDbCmd completes.
                    updateSnoozeDb(rollbackParams.mailId, rollbackParams.prevSnoozeDate)
                }
            }
            is UpdateSnoozeDbCmd -> removeChangeSnoozeSyncInfo(
                    (command.params as UpdateSnoozeDbCmd.Params).messageId)
            is RemoveChangeSnoozeSyncInfoCommand -> setResult(CommandStatus.OK<Any>())
        }
        return result
    }

    private fun removeChangeSnoozeSyncInfo(mailId: String) {
        // Deletes the sync record by account login and message id, after which the group finishes
        // OK.
        addCommand(RemoveChangeSnoozeSyncInfoCommand(context, RemoveChangeSnoozeSyncInfoCommand.Params(
                mailboxContext.profile.login,
                mailId)))
    }

    private fun updateSnoozeDb(mailId: String, prevSnoozeDate: Long) {
        addCommand(UpdateSnoozeDbCmd(
                context,
                UpdateSnoozeDbCmd.Params(
                        mailboxContext.profile.login,
                        mailId,
                        prevSnoozeDate)))
    }

    private fun showUpdateError() {
        // Posting to the main looper shows the message on the main thread, whichever thread runs
        // the command.
        Handler(Looper.getMainLooper()).post {
            AppErrorReporter.getInstance(context)
                    .createBuilder()
                    .withMessage(context.getString(R.string.remind_update_failed))
                    .withPeriod(BaseAppReporter.Period.LONG)
                    .show()
        }
    }

    private fun scheduleSnoozeRequest(syncInfo: ChangeSnoozeSyncInfo) {
        val cmd: AbstractSnoozeRequest<*>
        // needRemove picks the request: RemoveSnoozeRequest gets only the previous date, while
        // UpdateSnoozeRequest gets both the new and previous dates plus the login and folder
        // state.
        if (syncInfo.needRemove) {
            cmd = RemoveSnoozeRequest(context, RemoveSnoozeRequest.Params(
                    mailboxContext, syncInfo.messageId, syncInfo.prevDate))
        } else {
            cmd = UpdateSnoozeRequest(context, UpdateSnoozeRequest.Params(
                    MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext),
                    syncInfo.messageId, syncInfo.date, syncInfo.prevDate))

        }
        addCommand(cmd)
    }

    /**
     * Lets the group read the mail id and the snooze date to restore from either request's params.
     */
    interface RollbackParam {
        val mailId: String

        val prevSnoozeDate: Long
    }

}
