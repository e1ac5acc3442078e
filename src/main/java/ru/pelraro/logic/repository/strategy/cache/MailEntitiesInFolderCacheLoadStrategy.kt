/*
 * Assembles a folder's mail list from three in-memory caches (messages, thread representations and
 * meta threads) and merges them with UnionMailEntitiesInListCommand, executed on the
 * RequestArbiter found through Locator. The three cache reads run synchronously while the
 * command's Params are built, before execution starts; only the merge goes through the command's
 * future. Meta threads are read only when shouldLoadThreads allows it, otherwise an empty list is
 * passed. The item count comes from the folder record, not from the caches.
 */
package ru.pelraro.logic.repository.strategy.cache

import android.content.Context
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cache.CacheIndexField
import ru.pelraro.data.cache.IndexQuery
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.UnionMailEntitiesInListCommand
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

internal class MailEntitiesInFolderCacheLoadStrategy(private val context: Context,
                                                     private val dataManager: CommonDataManager,
                                                     private val threadsEnabled: Boolean) : CacheLoadStrategy<Long, MailListItem<*>> {

    /**
     * Each list is copied into a new ArrayList before it is handed to the command, and limit is
     * passed on as a Long; the meta-thread list is not cut to limit.
     */
    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): ObservableFuture<List<MailListItem<*>>> =
            UnionMailEntitiesInListCommand(UnionMailEntitiesInListCommand.Params(
                    ArrayList(loadMessages(containerId, limit)),
                    ArrayList(loadThreadRepresentations(containerId, limit)),
                    ArrayList(loadMetaThreads(containerId)),
                    containerId,
                    limit.toLong()
            )).execute(Locator.locate(context, RequestArbiter::class.java))

    private fun loadThreadRepresentations(folderId: Long, limit: Int): List<MailThreadRepresentation> {
        val currentMailbox = dataManager.mailboxContext
        return dataManager.mailCache.threadRepresentationCache.select(IndexQuery.Builder()
                .notEqual(CacheIndexField.FOLDER, folderId)
                .equal(CacheIndexField.ACCOUNT, currentMailbox.profile.login)
                .setLimit(limit)
                .build()) as List<MailThreadRepresentation>
    }

    private fun loadMessages(folderId: Long, limit: Int): List<MailMessage> {
        return dataManager.mailCache.messagesCache.getMessages(folderId, limit)
    }

    /**
     * Returns every meta thread of the current account in the cache, not filtered by folderId, or
     * an empty list when shouldLoadThreads is false.
     */
    private fun loadMetaThreads(folderId: Long): List<MetaThread> {
        val currentMailbox = dataManager.mailboxContext
        return if (shouldLoadThreads(folderId, currentMailbox)) {
            dataManager.mailCache.metaThreadsCache.currentAccountItems as List<MetaThread>
        } else {
            emptyList()
        }
    }

    /**
     * All three conditions must hold and are checked left to right with short-circuiting: the
     * folder is incoming per MailBoxFolder.isIncoming, the constructor flag threadsEnabled is set,
     * and the profile's meta-thread preference is on.
     */
    internal fun shouldLoadThreads(folderId: Long, mailbox: MailboxContext): Boolean {
        return MailBoxFolder.isIncoming(folderId)
                && threadsEnabled
                && ThreadPreferenceActivity.isMetaThreadEnabled(context, mailbox.profile)
    }

    /**
     * Reports the folder's messagesCount, or -1 when getFolderById returns null.
     */
    override fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        val folder = dataManager.getFolderById(accessHolder, containerId)
        return folder?.messagesCount ?: -1
    }
}
