/*
 * Writes payment meta into the local database by queueing one or two database commands, chosen in
 * the init block from the Params subtype. Status updates queue UpdatePaymentStatusCommand alone.
 * Push and full-array updates queue UpdatePaymentMetaInMessageCmd and, when a threadId is present,
 * UpdatePaymentMetaInThreadRepresentationCmd for the folder. onExecuteCommand then turns each
 * message or thread update response into this group's result, which requires a successful response
 * that touched at least one row.
 */
package ru.pelraro.logic.paymentstatus

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.UpdatePaymentMetaInMessageCmd
import ru.pelraro.data.cmd.database.UpdatePaymentMetaInThreadRepresentationCmd
import ru.pelraro.data.cmd.database.UpdatePaymentStatusCommand
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * This command group saves meta in message and if threadId is not null
 * updates thread representation in the given folder
 *
 * This command can be given 3 types of params ([PaymentStatusUpdateParams], [FullMetaArrayUpdateParams], [MetaUpdateFromPushParams]).
 * [PaymentStatusUpdateParams] just save new status
 * [MetaUpdateFromPushParams] update meta fields received from push depending on meta type
 * and [FullMetaArrayUpdateParams] are used with meta requested from server
 */
@LogConfig(logLevel = Level.D, logTag = "SavePaymentMetaInDatabaseCommandGroup")
class SavePaymentMetaInDatabaseCommandGroup(context: Context, params: Params) : CommandGroup() {
    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        // The when has no else branch, so a Params implementation other than the three below
        // queues no command.
        when (params) {
            is PaymentStatusUpdateParams -> {
                val updateParams = UpdatePaymentStatusCommand.Params(params.account, params.messageId,
                        params.newStatus, params.metaType, params.index)
                addCommand(UpdatePaymentStatusCommand(context, updateParams))
            }
            is MetaUpdateFromPushParams -> {
                val metaUpdateParams = UpdatePaymentMetaInMessageCmd.MetaUpdateFromPushParams(params.account, params.messageId,
                        params.metaType, params.index, params.updatedFields)
                addCommand(UpdatePaymentMetaInMessageCmd(context, metaUpdateParams))
                // Without a threadId only the message is updated, and folderId is then unused.
                params.threadId?.let { threadId ->
                    val threadRepresentationUpdateParams = UpdatePaymentMetaInThreadRepresentationCmd.MetaUpdateFromPushParams(
                            params.account, threadId, params.folderId, params.metaType, params.index, params.updatedFields)
                    addCommand(UpdatePaymentMetaInThreadRepresentationCmd(context, threadRepresentationUpdateParams))
                }
            }
            is FullMetaArrayUpdateParams -> {
                val metaUpdateParams = UpdatePaymentMetaInMessageCmd.FullMetaArrayUpdateParams(params.account, params.messageId,
                        params.metaJsonArray)
                addCommand(UpdatePaymentMetaInMessageCmd(context, metaUpdateParams))
                params.threadId?.let { threadId ->
                    val threadRepresentationUpdateParams = UpdatePaymentMetaInThreadRepresentationCmd.FullMetaUpdateParams(
                            params.account, threadId, params.folderId, params.metaJsonArray)
                    addCommand(UpdatePaymentMetaInThreadRepresentationCmd(context, threadRepresentationUpdateParams))
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        val commandResult = super.onExecuteCommand(command, selector)
        // Each branch reassigns result instead of combining it, so with two sub-commands the value
        // left is the one set by whichever response is handled last.
        if (command is UpdatePaymentMetaInMessageCmd) {
            log.d("Got result from UpdatePaymentMetaInMessageCmd...")
            // The cast requires the sub-command to return an AsyncDbHandler.CommonResponse; any
            // other value, including null, throws out of this method because there is no try
            // block.
            val response = commandResult as AsyncDbHandler.CommonResponse<*, *>
            // Elvis binds tighter than >, so this reads (count ?: 0) > 0: a null count becomes 0,
            // and a successful response with 0 updated rows still yields ERROR.
            if (response.isSuccess && response.count ?: 0 > 0) {
                log.d("Result is OK! Updated rows: ${response.count}")
                result = CommandStatus.OK<Any>()
            } else {
                log.d("Result is not successful! Updated rows: ${response.count}")
                // smth went wrong - fail command
                result = CommandStatus.ERROR<Any>()
            }

            // if params.threadId != null then UpdatePaymentMetaInThreadRepresentationCmd is added
        } else if (command is UpdatePaymentMetaInThreadRepresentationCmd) {
            log.d("Got result from UpdatePaymentMetaInThreadRepresentationCmd...")
            // This is the same check as for the message update: for example, isSuccess with count
            // 2 gives OK, while count null gives ERROR.
            val response = commandResult as AsyncDbHandler.CommonResponse<*, *>
            if (response.isSuccess && response.count ?: 0 > 0) {
                log.d("Result is OK! Updated rows: ${response.count}")
                result = CommandStatus.OK<Any>()
            } else {
                log.d("Result is not successful! Updated rows: ${response.count}")
                // smth went wrong - fail command
                result = CommandStatus.ERROR<Any>()
            }
        }
        return commandResult
    }


    /**
     * Holds the fields common to the three parameter kinds, so the constructor can accept any of
     * them and dispatch on the concrete type.
     */
    interface Params {
        val account: String
        val messageId: String
    }

    /**
     * Carries only a new status for the meta at index of the given type, and queues no separate
     * thread update.
     */
    data class PaymentStatusUpdateParams(
            override val account: String,
            override val messageId: String,
            val newStatus: MailPaymentsMeta.Status,
            val metaType: MailPaymentsMeta.Type,
            val index: Int) : Params

    /**
     * updatedFields holds the changed meta fields for the entry at index, and threadId selects the
     * optional thread update.
     */
    data class MetaUpdateFromPushParams(
            override val account: String,
            override val messageId: String,
            val threadId: String?,
            val folderId: Long,
            val index: Int,
            val metaType: MailPaymentsMeta.Type,
            val updatedFields: JSONObject) : Params

    /**
     * metaJsonArray is the serialized meta array, applied whole to the message and, when a
     * threadId is present, to the thread representation.
     */
    data class FullMetaArrayUpdateParams(
            override val account: String,
            override val messageId: String,
            val threadId: String?,
            val folderId: Long,
            val metaJsonArray: String) : Params

    companion object {
        private val log = Log.getLog(SavePaymentMetaInDatabaseCommandGroup::class.java)
    }
}
