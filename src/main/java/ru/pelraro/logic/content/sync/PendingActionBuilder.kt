/*
 * Collects pending actions until add refuses one, then builds a single action or null.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction

interface PendingActionBuilder<P> {
    fun add(action: PendingSyncAction, value: P): Boolean
    fun build(): PendingAction?
}
