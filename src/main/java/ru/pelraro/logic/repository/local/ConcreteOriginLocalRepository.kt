package ru.pelraro.logic.repository.local

import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailItemListState
import ru.pelraro.logic.content.MailItemsHolder
import ru.pelraro.logic.content.impl.AccessorFactory
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.LoadEntitiesListener
import ru.pelraro.logic.repository.strategy.cache.CacheLoadStrategy
import ru.pelraro.mailbox.cmd.Schedulers

/**
 * Reads one kind of mail item of a container (a folder, a thread or a search) from the in-memory
 * cache the mail is kept in. There is more to load while fewer items are cached than the container
 * holds; when the container's size is unknown, while a full page came back.
 */
class ConcreteOriginLocalRepository<ID : Any, T : MailItem<*>>(
    private val dataManager: CommonDataManager,
    private val accessorFactory: AccessorFactory,
    private val cacheLoadStrategy: CacheLoadStrategy<ID, T>
) : MailEntityLocalRepository<ID, MailItemsHolder<T>> {

    @Throws(AccessibilityException::class)
    override fun load(accessHolder: AccessCallBackHolder, threadId: ID, refresh: Boolean, count: Int,
                      listener: LoadEntitiesListener<MailItemsHolder<T>>) {
        cacheLoadStrategy.loadFromCache(accessHolder, threadId, count)
            .observe(Schedulers.mainThread(), object : SuccessObserver<List<T>>() {
                override fun onDone(items: List<T>) {
                    val total = cacheLoadStrategy.getItemsCount(accessHolder, threadId)
                    val hasMore = if (total < 0) items.size >= count else items.size < total
                    val state = MailItemListState(hasMore, items.isEmpty(), false)
                    listener.onEntitiesLoaded(total.coerceAtLeast(0).toLong(), MailItemsHolder(items), refresh, state)
                }
            })
    }
}
