/*
 * Defines how entities of type R are loaded from local storage for a thread id of type ID, with
 * results passed to a LoadEntitiesListener.
 */
package ru.pelraro.logic.repository.local

import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.repository.LoadEntitiesListener

interface MailEntityLocalRepository<ID, R> {

    companion object

    @Throws(AccessibilityException::class)
    fun load(accessHolder: AccessCallBackHolder,
             threadId: ID, refresh: Boolean, count: Int, listener: LoadEntitiesListener<R>)
}
