/*
 * Matches a batch of pending sync rows to their target entities and groups them into pending
 * actions with builders from the factory. Targets are read in id order. Each matched row is
 * offered first to the undo builder, then to the current regular builder. When both refuse it, the
 * regular builder is built into the queue and replaced. Rows whose target is missing are deleted,
 * and that count is returned with the queue.
 */
package ru.pelraro.data.cmd.database.sync.base

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.content.sync.SyncActionsFactory
import java.sql.SQLException
import java.util.LinkedList
import java.util.Queue

internal class CompositeCreatorImpl(private val daoProvider: DaoProvider) : CompositeCreator {

    /**
     * Filled during the whole call; at the end the undo batch is pushed onto its head.
     */
    private val pendingQueue = LinkedList<PendingAction>()

    @Throws(SQLException::class)
    override fun <D : Any> createActions(pendingActions: List<PendingSyncAction>, factory: SyncActionsFactory<D>): Pair<Int, Queue<PendingAction>> {
        var deletedCount = 0

        val pendingActionsList = pendingActions.toMutableList()

        val iterator = daoProvider.getDao(factory.getClazz())
                .queryBuilder().orderBy(factory.idColumnName(), true).where()
                .`in`(factory.idColumnName(), pendingActions.map { it.actionId }).iterator()
        var pendingActionsBuilder = factory.createBuilder()
        val undoPendingActionsBuilder = factory.createUndoBuilder()

        while (iterator.hasNext()) {
            val target = iterator.next()
            val targetId = factory.idOf(target)
            // Each row is removed once matched, so if two rows share an actionId, only the first
            // is used and the other is deleted as unmatched.
            val action = pendingActionsList.find { it.actionId == targetId }
            if (action != null) {
                // When neither builder accepts the action, flush the current one and start a new builder
                if (!undoPendingActionsBuilder.add(action, target) && !pendingActionsBuilder.add(action, target)) {
                    val pendingAction = pendingActionsBuilder.build()
                    if (pendingAction != null) {
                        pendingQueue.add(pendingAction)
                    }
                    pendingActionsBuilder = factory.createBuilder()
                    pendingActionsBuilder.add(action, target)
                }
                pendingActionsList.remove(action)
            }
        }
        iterator.close()

        // Actions whose targets were not found are removed
        deletedCount += deletePendingActions(pendingActionsList)

        pendingActionsBuilder.build()?.let { pendingQueue.add(it) }
        // addFirst puts the undo batch ahead of every regular batch.
        undoPendingActionsBuilder.build()?.let { pendingQueue.addFirst(it) }

        return Pair(deletedCount, pendingQueue)
    }

    @Throws(SQLException::class)
    private fun deletePendingActions(list: List<PendingSyncAction>): Int {
        var deletedCount = 0
        if (!list.isEmpty()) {
            deletedCount += daoProvider.getDao(PendingSyncAction::class.java).delete(list)
        }
        return deletedCount
    }
}
