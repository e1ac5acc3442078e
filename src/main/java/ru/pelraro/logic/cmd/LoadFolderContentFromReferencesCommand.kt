/*
 * Loads a folder's list items from locally stored references, then loads the folder itself to
 * compare its message count with what was loaded, and publishes a Result. The items command is
 * added at construction. onExecuteCommand reacts to each finished command and adds the folder load
 * only after the items arrive without exception. Result is filled across both steps, so setResult
 * is reached only when both succeed; a failure in either step leaves no result set.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.LoadEntitiesInFolderFromReferencesCommand
import ru.pelraro.data.cmd.database.LoadFolder
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailItemListState
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailListItemCountVisitor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.network.AccountAndIDParams

/**
 * Get folder content from local database
 */
class LoadFolderContentFromReferencesCommand(
        private val context: Context,
        private val accountName: String,
        private val folderId: Long,
        readableOnly: Boolean,
        limit: Int
) : CommandGroup() {

    private val result = Result()

    init {
        addCommand(LoadEntitiesInFolderFromReferencesCommand(
                context, LoadEntitiesInFolderFromReferencesCommand.Params(accountName, folderId, readableOnly, limit)
        ))
    }

    override fun <R> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R? {
        val rawResult = super.onExecuteCommand(command, selector)

        if (command is LoadEntitiesInFolderFromReferencesCommand && rawResult is AsyncDbHandler.CommonResponse<*, *>) {
            if (!rawResult.hasException()) {
                result.items = rawResult.payload as MutableList<MailListItem<*>>
                addCommand(LoadFolder(context, AccountAndIDParams(folderId, accountName)))
            }
        } else if (command is LoadFolder && rawResult is AsyncDbHandler.CommonResponse<*, *>) {
            if (!rawResult.hasException()) {
                val folder = rawResult.payload as MailBoxFolder
                result.countOnServer = folder.messagesCount
                // Example: the folder reports 50 messages and the loaded items count to 20, so
                // hasMoreItems is true. With nothing loaded, the second list-state flag becomes
                // true.
                val localCount = countItems(result.items)
                result.hasMoreItems = result.countOnServer > localCount
                // The list stays open for paging only while the server holds more than is
                // loaded locally.
                val listState = MailItemListState(result.hasMoreItems, localCount == 0L, false)
                result.listState = listState
                setResult(result)
            }
        }

        return rawResult
    }

    private fun countItems(list: List<MailListItem<*>>): Long {
        val visitor = MailListItemCountVisitor()
        // Adds up the Int that each item returns for the counting visitor, starting from 0, then
        // widens the sum to Long; an empty list gives 0.
        return list.fold(0) { sum, item -> sum + (item.acceptVisitor(visitor) as Int) }.toLong()
    }

    /**
     * A mutable holder shared by both steps: items come from the first step, and the counts and
     * list state come from the second.
     */
    data class Result(
            var items: List<MailListItem<*>> = emptyList(),
            var countOnServer: Int = 0,
            var hasMoreItems: Boolean = false,
            var listState: MailItemListState = MailItemListState(false, false, false)
    )
}
