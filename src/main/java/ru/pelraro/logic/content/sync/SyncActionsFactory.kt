/*
 * Base for per-type factories that turn stored PendingSyncAction rows into queued PendingActions,
 * with the row class fixed at construction. createPendingActions passes the rows and this factory
 * to a CompositeCreator and returns its number together with the queue. Subclasses supply the
 * regular builder and how to read a row's id.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import java.util.Queue
import ru.pelraro.data.cmd.database.sync.base.CompositeCreator
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.cmd.sync.base.creators.UndoPendingCmdCreator

abstract class SyncActionsFactory<P : Any>(private val clazz: Class<P>) {

    @Throws(SQLException::class)
    internal open fun createPendingActions(compositeCreator: CompositeCreator, pendingSyncActions: List<PendingSyncAction>): Pair<Int, Queue<PendingAction>> {
        return compositeCreator.createActions(pendingSyncActions, this)
    }

    open fun getClazz() = clazz

    /**
     * The undo builder shares the row class and id column with regular builds, so overriding
     * idColumnName affects both.
     */
    open fun createUndoBuilder(): PendingActionBuilder<P> {
        return UndoPendingActionBuilder(clazz, idColumnName(), UndoPendingCmdCreator())
    }

    open fun idColumnName(): String {
        return "id"
    }

    abstract fun createBuilder(): PendingActionBuilder<P>

    abstract fun idOf(param: P): Int

}
