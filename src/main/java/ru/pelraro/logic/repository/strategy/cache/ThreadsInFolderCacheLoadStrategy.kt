/*
 * Lists a folder's cached thread representations for the current account and estimates the
 * folder's item count from them.
 */
package ru.pelraro.logic.repository.strategy.cache

import ru.pelraro.data.cache.CacheIndexField
import ru.pelraro.data.cache.IndexQuery
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture
import ru.pelraro.mailbox.cmd.ObservableFuture

internal class ThreadsInFolderCacheLoadStrategy(private val dataManager: CommonDataManager) : CacheLoadStrategy<Long, MailThreadRepresentation> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): ObservableFuture<List<MailThreadRepresentation>> {
        val currentMailbox = dataManager.mailboxContext
        val iterator = dataManager.mailCache.threadRepresentationCache.select(IndexQuery.Builder(CacheIndexField.FOLDER, containerId)
                .equal(CacheIndexField.ACCOUNT, currentMailbox.profile.login)
                .setLimit(limit)
                .build()) as List<MailThreadRepresentation>
        return AlreadyDoneObservableFuture(iterator)
    }

    /**
     * Returns -1 when the folder is not in foldersCache. Otherwise it reloads the threads with
     * limit 0, treats any exception as an empty list, and compares their summed messagesCount with
     * the folder's: for 30 messages and two threads holding 5 and 8, 13 < 30 gives 2 + 10 = 12,
     * while 30 or more covered gives the thread count.
     */
    override fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        val folder = dataManager.mailCache.foldersCache.findByOwnId(containerId) as MailBoxFolder?
        folder?.let {
            val messagesCount = it.messagesCount
            val threads = try {
                loadFromCache(accessHolder, containerId, 0).get()
            } catch (e: Exception) {
                emptyList<MailThreadRepresentation>()
            }
            return if (countMessages(threads) < messagesCount) {
                // the cached threads do not cover all messages of the folder, so report extra items
                threads.size + 10
            } else {
                threads.size
            }
        }
        return -1
    }

    /**
     * Sums messagesCount over the list; an empty list gives 0.
     */
    private fun countMessages(mailThreadRepresentations: List<MailThreadRepresentation>): Int {
        return mailThreadRepresentations.sumBy { it.messagesCount }
    }
}
