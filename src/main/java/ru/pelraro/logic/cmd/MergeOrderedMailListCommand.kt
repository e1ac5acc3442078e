/*
 * Merges an ordered list of mail items into a folder's stored entity references, optionally
 * removing the folder's existing message or thread references first. The constructor adds either a
 * removal command or the merge itself. When removal finishes without exception, onExecuteCommand
 * adds the merge, and a successful merge sets a MergeMailItems.Result that carries the merge log.
 * The whole group runs while the shared object cache is locked.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.MergeMailEntityReference
import ru.pelraro.data.cmd.database.MergeMailItems
import ru.pelraro.data.cmd.database.RemoveReferencesCmd
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailListItemToReferenceVisitor
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MergeOrderedMailListCommand")
internal class MergeOrderedMailListCommand(
        private val context: Context,
        private val params: Params,
        removeMessageReferences: Boolean,
        removeThreadReferences: Boolean
) : CommandGroup() {

    companion object {
        private val log = Log.getLog(MergeOrderedMailListCommand::class.java)
    }

    data class Params(
            val entities: List<MailListItem<*>>,
            val account: String,
            val folderId: Long,
            val currentOffset: Int,
            val limit: Int
    )

    init {
        /**
         * Message removal wins when both flags are set. With neither flag set, no removal runs and
         * the merge is added at once.
         */
        val removeParams = if (removeMessageReferences)
            RemoveReferencesCmd.Params(params.account, params.folderId, MailEntityContainerType.FOLDER, MailEntityType.MESSAGE)
        else if (removeThreadReferences)
            RemoveReferencesCmd.Params(params.account, params.folderId, MailEntityContainerType.FOLDER, MailEntityType.THREAD)
        else null

        if (removeParams != null) addCommand(RemoveReferencesCmd(context, removeParams))
        else addMergeCommand()
    }

    override fun onExecute(selector: ExecutorSelector): Any? {
        val objectCache = CommonDataManager.from(context).objectCache
        return try {
            // The lock covers every child command, and finally releases it even if execution
            // throws.
            objectCache.lock()
            super.onExecute(selector)
        } finally {
            objectCache.unlock()
        }
    }

    override fun <R> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, selector)

        // A failed removal adds no merge, so no result is set.
        if (command is RemoveReferencesCmd && result is AsyncDbHandler.CommonResponse<*, *> && !result.hasException()) {
            addMergeCommand()
        } else if (command is MergeMailEntityReference && result is AsyncDbHandler.CommonResponse<*, *> && !result.hasException()) {
            log.d("Merge of references completed")
            val mergeResult = MergeMailItems.Result(true, null, false, command.mergeLog)
            setResult(AsyncDbHandler.CommonResponse<Any, Any>(mergeResult))
        }

        return result
    }

    private fun addMergeCommand() {
        val visitor = MailListItemToReferenceVisitor(params.folderId)
        val entities = params.entities.map { entity -> entity.acceptVisitor(visitor) }
        // The two flags mark the first page and a first page shorter than the limit. For example,
        // offset 0, limit 20 and 15 entities make both true, while offset 20 makes both false.
        val mergeParams = MergeMailEntityReference.Params(entities, params.entities, params.account,
                params.folderId, params.currentOffset == 0,
                params.currentOffset == 0 && params.entities.size < params.limit)

        addCommand(MergeMailEntityReference(context, mergeParams))
    }
}
