/*
 * Runs a mailbox search against the in-memory message cache. IndexMailboxSearchVisitor turns the
 * MailboxSearch into an IndexQuery.Builder for the current login, access-restricted folders are
 * added to that builder, and the built query is run only if it carries enough filters; otherwise
 * an empty list is returned. Results come back as an already completed future, and the count is
 * derived from the search's own counters.
 */
package ru.pelraro.logic.repository.strategy.cache

import android.text.TextUtils
import ru.pelraro.data.cache.CacheIndexField
import ru.pelraro.data.cache.IndexField
import ru.pelraro.data.cache.IndexQuery
import ru.pelraro.data.cache.Query
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.IndexMailboxSearchVisitor
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture
import ru.pelraro.mailbox.cmd.ObservableFuture

internal class SearchCacheLoadStrategy(private val dataManager: CommonDataManager) : CacheLoadStrategy<MailboxSearch, MailMessage> {

    @Throws(AccessibilityException::class)
    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: MailboxSearch, limit: Int): ObservableFuture<List<MailMessage>> {
        val currentMailbox = dataManager.mailboxContext
        val indexMailboxSearchVisitor = containerId.acceptVisitor(IndexMailboxSearchVisitor(currentMailbox.profile.login)) as IndexMailboxSearchVisitor
        val builder = indexMailboxSearchVisitor.queryBuilder
        // Must run before build, because it adds FOLDER values to this same builder.
        applyAccessRestrictions(accessHolder, builder)
        val searchQuery = builder
                .setLimit(limit)
                .build()
        val items = if (hasFilters(searchQuery)) {
            dataManager.mailCache.messagesCache.select(searchQuery)
        } else {
            emptyList()
        }
        return AlreadyDoneObservableFuture(items)
    }

    private fun applyAccessRestrictions(accessHolder: AccessCallBackHolder, query: IndexQuery.Builder) {
        val mailbox = dataManager.mailboxContext
        dataManager.getFolders(accessHolder)
                .forEach {
                    val folderId = it.id
                    val accessRequest = mailbox.getFolderLogin(folderId)
                    // A restricted folder is added when it has no folder login or that login holds
                    // an empty password.
                    if (it.isAccessRestricted && (accessRequest == null || TextUtils.isEmpty(accessRequest.password))) {
                        query.addValue(CacheIndexField.FOLDER, it.id)
                    }
                }
    }

    /**
     * True when the query has more than one selector, any negated selector, or more than one
     * value; one selector, no negated ones and one value gives false, so loadFromCache returns an
     * empty list without reading the cache.
     */
    private fun hasFilters(query: Query<IndexField<*, *>>) =
            query.selectors.size > 1 || query.negatedSelectors.size > 0
                    || query.values.size > 1

    /**
     * Cases are checked in order: serverItemsCount 0 with 25 loaded gives 35 even before
     * initialization is checked; otherwise an uninitialized search gives -1, and an initialized
     * one gives serverItemsCount.
     */
    override fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: MailboxSearch): Int {
        return when {
            containerId.serverItemsCount == 0 && containerId.loadedItemsCount > 0 -> containerId.loadedItemsCount + 10
            !containerId.isInitialized -> -1
            else -> containerId.serverItemsCount
        }
    }
}
