/*
 * Loads a page of a folder's list items from the cache through CacheLoadStrategy and reports it on
 * the main thread to the listener. The report carries the cached total and a has-more flag, found
 * by summing the messages each item stands for via MailListItemCountVisitor. The refresh flag only
 * passes through to the listener.
 */
package ru.pelraro.logic.repository.local

import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailItemListState
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailListItemCountVisitor
import ru.pelraro.logic.content.impl.AccessorFactory
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.LoadEntitiesListener
import ru.pelraro.logic.repository.strategy.cache.CacheLoadStrategy
import ru.pelraro.mailbox.cmd.Schedulers

/**
 * Reads the mixed list of a folder (messages, thread representations and meta threads) from the
 * in-memory cache. Items are counted by the messages they stand for, so the list has more to load
 * while it stands for fewer messages than the folder holds.
 */
class CommonOriginLocalRepository(
    private val dataManager: CommonDataManager,
    private val accessorFactory: AccessorFactory,
    private val cacheLoadStrategy: CacheLoadStrategy<Long, MailListItem<*>>
) : MailEntityLocalRepository<Long, List<MailListItem<*>>> {

    @Throws(AccessibilityException::class)
    override fun load(accessHolder: AccessCallBackHolder, threadId: Long, refresh: Boolean, count: Int,
                      listener: LoadEntitiesListener<List<MailListItem<*>>>) {
        // threadId is the key the strategy loads by, and count is the page size asked for.
        cacheLoadStrategy.loadFromCache(accessHolder, threadId, count)
            .observe(Schedulers.mainThread(), object : SuccessObserver<List<MailListItem<*>>>() {
                override fun onDone(items: List<MailListItem<*>>) {
                    val total = cacheLoadStrategy.getItemsCount(accessHolder, threadId)
                    val localCount = countMessages(items)
                    // A negative total means the count is unknown, so a full page is taken as a
                    // sign of more. Example: with count 20, 20 items give true and 12 give false.
                    // Otherwise messages are compared. Example: threads of 4, 3 and 3 messages
                    // against a total of 10 give 10 < 10, which is false.
                    val hasMore = if (total < 0) items.size >= count else localCount < total
                    val state = MailItemListState(hasMore, items.isEmpty(), false)
                    // A negative total is reported as 0.
                    listener.onEntitiesLoaded(total.coerceAtLeast(0).toLong(), items, refresh, state)
                }
            })
    }

    private fun countMessages(items: List<MailListItem<*>>): Int {
        val visitor = MailListItemCountVisitor()
        // Adds the visitor's count for each item, cast to Int; an empty list gives 0.
        return items.sumOf { it.acceptVisitor(visitor) as Int }
    }
}
