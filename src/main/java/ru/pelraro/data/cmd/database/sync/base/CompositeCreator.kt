/*
 * Turns a batch of pending sync rows, with help from a type-specific factory, into a count of
 * removed rows and a queue of pending actions.
 */
package ru.pelraro.data.cmd.database.sync.base

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.content.sync.SyncActionsFactory
import java.sql.SQLException
import java.util.Queue

internal interface CompositeCreator {
    @Throws(SQLException::class)
    fun <D : Any> createActions(pendingActions: List<PendingSyncAction>, factory: SyncActionsFactory<D>): Pair<Int, Queue<PendingAction>>
}
