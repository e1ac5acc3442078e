/*
 * Fetches a message's payment meta from the server and stores it locally as a two-step command
 * chain. The init block queues a RequestMessageMetaCommand. When that command finishes OK,
 * onExecuteCommand parses its JSON, keeps only known meta types and queues a
 * SavePaymentMetaInDatabaseCommandGroup with the result, and that group's outcome sets this
 * group's final result. Any failure along the way sets result to ERROR.
 */
package ru.pelraro.logic.paymentstatus

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.cmd.server.RequestMessageMetaCommand
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * This command group requests message meta from server
 *
 * It can return ERROR if parsing exception occurred
 * or if {@link RequestMessageMetaCommand} failed
 */
@LogConfig(logLevel = Level.D, logTag = "RequestPaymentMetaUpdateCommandGroup")
class RequestPaymentMetaUpdateCommandGroup(private val params: Params) : CommandGroup() {
    init {
        // Starts as NOT_EXECUTED, so the group reports no success until the save step finishes OK.
        result = CommandStatus.NOT_EXECUTED<Any>()
        this.addCommand(RequestMessageMetaCommand(params.context,
                RequestMessageMetaCommand.Params(params.mailboxContext, params.messageId)))
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        // The sub-command runs first through the base class, and the handling below only reads its
        // status and never alters what is returned.
        val commandResult = super.onExecuteCommand(command, selector)
        try {
            if (command is RequestMessageMetaCommand) {
                // META FETCHED
                if (commandResult is CommandStatus.OK<*>) {
                    // A non-String payload or malformed JSON throws here and is caught below as
                    // ERROR.
                    val metaArray = JSONArray(commandResult.data as String)
                    val filteredMetaArray = MailPaymentsMetaUtils.filterKnownTypes(metaArray)

                    // The mailbox profile login serves as the account key, and folderId and
                    // threadId pass through so the save group can also update the thread
                    // representation.
                    val metaUpdateParams = SavePaymentMetaInDatabaseCommandGroup.FullMetaArrayUpdateParams(
                            params.mailboxContext.profile.login, params.messageId,
                            params.threadId, params.folderId, filteredMetaArray.toString())
                    val command = SavePaymentMetaInDatabaseCommandGroup(params.context, metaUpdateParams)
                    addCommand(command)
                } else {
                    log.d("Result is not successful!")
                    // smth went wrong - fail command
                    result = CommandStatus.ERROR<Any>()
                }
            } else if (command is SavePaymentMetaInDatabaseCommandGroup) {
                // SAVED TO DATABASE
                if (commandResult is CommandStatus.OK<*>) {
                    log.d("Result of SavePaymentMetaInDatabaseCommandGroup is successful!")
                    // Only this branch sets OK, so success requires both the fetch and the save to
                    // succeed.
                    result = CommandStatus.OK<Any>()
                } else {
                    log.d("Result is not successful!")
                    // smth went wrong - fail
                    result = CommandStatus.ERROR<Any>()
                }
            }
        } catch (e: Exception) {
            log.e("Updating meta failed!", e)
            result = CommandStatus.ERROR<Any>()
        }
        return commandResult
    }

    data class Params(
            val context: Context,
            val mailboxContext: MailboxContext,
            val messageId: String,
            val folderId: Long,
            val threadId: String?
    )

    companion object {
        private val log = Log.getLog(RequestPaymentMetaUpdateCommandGroup::class.java)
    }
}
