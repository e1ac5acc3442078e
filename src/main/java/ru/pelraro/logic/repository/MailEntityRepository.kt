/*
 * Contract for loading mail entities keyed by an ID. loadEntities returns its results through a
 * LoadEntitiesListener, while both header loads report through a DataManager callback. Every load
 * method may throw AccessibilityException, and getProjection exposes a string projection array.
 */
package ru.pelraro.logic.repository

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager

interface MailEntityRepository<ID, R> {

    fun getProjection(): Array<String>

    @Throws(AccessibilityException::class)
    fun loadEntities(accessHolder: AccessCallBackHolder, id: ID, needSync: Boolean, limit: Int, listener: LoadEntitiesListener<R>)

    @Throws(AccessibilityException::class)
    fun loadHeaders(accessHolder: AccessCallBackHolder, id: ID, initiator: RequestInitiator, loadDelay: Int, callback: DataManager.Callback<DataManager.HeaderEventListener>)

    @Throws(AccessibilityException::class)
    fun loadHeadersRange(accessHolder: AccessCallBackHolder, id: ID, initiator: RequestInitiator, from: Int, count: Int, callback: DataManager.Callback<DataManager.HeaderEventListener>)
}
