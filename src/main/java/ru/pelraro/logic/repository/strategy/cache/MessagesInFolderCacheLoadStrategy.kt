/*
 * Serves a folder's messages straight from the message cache as an already completed future and
 * takes the count from the folder record.
 */
package ru.pelraro.logic.repository.strategy.cache

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture
import ru.pelraro.mailbox.cmd.ObservableFuture

internal class MessagesInFolderCacheLoadStrategy(private val dataManager: CommonDataManager) : CacheLoadStrategy<Long, MailMessage> {

    /**
     * toMutableList copies the cache result, so the future holds its own list.
     */
    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): ObservableFuture<List<MailMessage>> {
        return dataManager.mailCache.messagesCache.getMessages(containerId, limit).let {
            AlreadyDoneObservableFuture(it.toMutableList())
        }
    }

    /**
     * -1 signals that getFolderById found no folder.
     */
    override fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        val folder = dataManager.getFolderById(accessHolder, containerId)
        return folder?.messagesCount ?: -1
    }
}
