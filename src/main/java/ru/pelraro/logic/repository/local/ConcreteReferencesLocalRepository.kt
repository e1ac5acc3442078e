package ru.pelraro.logic.repository.local

import android.content.Context
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailItemsHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.LoadEntitiesListener

/**
 * Reads one kind of mail item of a folder (the entity class given) from the database references
 * (the offline mode storage) of the current account; items of other kinds are left out.
 */
class ConcreteReferencesLocalRepository<T : MailItem<*>>(
    private val context: Context,
    private val dataManager: CommonDataManager,
    private val entityClass: Class<T>
) : MailEntityLocalRepository<Long, MailItemsHolder<T>> {

    @Throws(AccessibilityException::class)
    override fun load(accessHolder: AccessCallBackHolder, threadId: Long, refresh: Boolean, count: Int,
                      listener: LoadEntitiesListener<MailItemsHolder<T>>) {
        CommonReferencesLocalRepository.loadFromReferences(context, dataManager, threadId, count) { result ->
            val items = result.items.filterIsInstance(entityClass)
            listener.onEntitiesLoaded(result.countOnServer.toLong(), MailItemsHolder(items), refresh, result.listState)
        }
    }
}
