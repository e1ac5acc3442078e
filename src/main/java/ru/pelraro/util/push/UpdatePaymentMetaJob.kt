/*
 * Carries one payment-meta update from a push payload into the database as a scheduled job. The
 * constructor keeps the fields and the raw JSON text. When the job runs, createCommand yields an
 * inner command on the command-group executor, which parses the JSON, builds update params and
 * runs SavePaymentMetaInDatabaseCommandGroup. Failures are logged and the command still ends with
 * OK.
 */
package ru.pelraro.util.push

import android.content.Context
import org.json.JSONObject
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.paymentstatus.SavePaymentMetaInDatabaseCommandGroup
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.Job

@LogConfig(logTag = "UpdatePaymentMetaJob", logLevel = Level.D)
class UpdatePaymentMetaJob(
    private val account: String,
    private val messageId: String,
    private val threadId: String?,
    private val folderId: Long,
    private val metaType: MailPaymentsMeta.Type,
    private val index: Int,
    private val updatedFieldsJson: String,
) : Job(TAG) {

    /**
     * A new wrapper is made on each call, and it reads the job's fields through its inner-class
     * reference.
     */
    override fun createCommand(context: Context): Command<*, CommandStatus<out Any>> {
        return UpdateMetaWrapCommand(context)
    }

    private inner class UpdateMetaWrapCommand(private val context: Context) :
        Command<Void?, CommandStatus<out Any>>(null) {
        /**
         * The same selector is later handed to the nested group.
         */
        override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
            return executorSelector.commandGroupExecutor
        }

        override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<out Any> {
            try {
                // JSONObject parsing sits inside the try, so malformed updatedFieldsJson is logged
                // here instead of escaping.
                val updateMetaParams = SavePaymentMetaInDatabaseCommandGroup.MetaUpdateFromPushParams(
                    account = account,
                    messageId = messageId,
                    threadId = threadId,
                    folderId = folderId,
                    index = index,
                    metaType = metaType,
                    updatedFields = JSONObject(updatedFieldsJson)
                )
                // The group gets this command's executorSelector, and get() is called on its
                // execute result before the method returns.
                SavePaymentMetaInDatabaseCommandGroup(context, updateMetaParams)
                    .execute(executorSelector)
                    .get()
            } catch (t : Throwable){
                LOG.e("Unexpected error", t)
            }
            // Reached both on success and after any caught Throwable, so callers never see a
            // failed status from this command.
            return CommandStatus.OK<Any>()
        }

    }

    /**
     * Jobs match only when all seven values match, including the raw JSON string, so text that
     * differs just in whitespace or key order counts as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpdatePaymentMetaJob

        if (account != other.account) return false
        if (messageId != other.messageId) return false
        if (threadId != other.threadId) return false
        if (folderId != other.folderId) return false
        if (metaType != other.metaType) return false
        if (index != other.index) return false
        if (updatedFieldsJson != other.updatedFieldsJson) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same values as equals, and a null threadId adds 0. Int arithmetic wraps
        // silently on overflow.
        var result = 31 + account.hashCode()
        result = 31 * result + messageId.hashCode()
        result = 31 * result + (threadId?.hashCode() ?: 0)
        result = 31 * result + folderId.hashCode()
        result = 31 * result + metaType.hashCode()
        result = 31 * result + index
        result = 31 * result + updatedFieldsJson.hashCode()
        return result
    }

    companion object {
        private val LOG = Log.getLog(UpdatePaymentMetaJob::class.java)
        private const val TAG = "UpdatePaymentMetaJob"
    }
}
