/*
 * Loads the cached messages of one thread for the current account and counts them from the thread
 * record, both synchronously.
 */
package ru.pelraro.logic.repository.strategy.cache

import ru.pelraro.data.cache.CacheIndexField
import ru.pelraro.data.cache.IndexQuery
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture
import ru.pelraro.mailbox.cmd.ObservableFuture

internal class MessagesInThreadCacheLoadStrategy(private val dataManager: CommonDataManager) : CacheLoadStrategy<String, MailMessage> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: String, limit: Int): ObservableFuture<List<MailMessage>> {
        val currentMailbox = dataManager.mailboxContext
        // The query matches the thread id and the current profile's login, adds the five listed
        // FOLDER values and is capped at limit; the result is returned as an already completed
        // future.
        val iterator = dataManager.mailCache.messagesCache.select(IndexQuery.Builder()
                .equal(CacheIndexField.THREAD, containerId)
                .equal(CacheIndexField.ACCOUNT, currentMailbox.profile.login)
                .addValue(CacheIndexField.FOLDER, 500002L)
                .addValue(CacheIndexField.FOLDER, 950L)
                .addValue(CacheIndexField.FOLDER, 500001L)
                .addValue(CacheIndexField.FOLDER, 500006L)
                .addValue(CacheIndexField.FOLDER, 500009L)
                .setLimit(limit)
                .build())
        return AlreadyDoneObservableFuture(iterator)
    }

    /**
     * Uses the thread's actualMessagesCount, or -1 when getThreadById returns null.
     */
    override fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: String): Int {
        val thread = dataManager.getThreadById(accessHolder, containerId)
        return thread?.actualMessagesCount ?: -1
    }
}
