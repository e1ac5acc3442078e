/*
 * Delivers loaded entities to a caller, with an origin flag and the list state.
 */
package ru.pelraro.logic.repository

import ru.pelraro.logic.content.MailItemListState

interface LoadEntitiesListener<R> {
    fun onEntitiesLoaded(id: Long, item: R, fromServer: Boolean, state: MailItemListState)
}
