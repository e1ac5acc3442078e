/*
 * Contract shared by the strategies below: read up to a limit of cached items for one container
 * identified by ID, and report that container's total item count.
 */
package ru.pelraro.logic.repository.strategy.cache

import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.mailbox.cmd.ObservableFuture

@JvmSuppressWildcards
interface CacheLoadStrategy<ID : Any, T> {

    fun getItemsCount(accessHolder: AccessCallBackHolder, containerId: ID): Int

    @Throws(AccessibilityException::class)
    fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: ID, limit: Int): ObservableFuture<List<T>>
}
