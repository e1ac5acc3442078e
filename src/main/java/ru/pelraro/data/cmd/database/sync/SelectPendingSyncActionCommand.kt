/*
 * Loads the next batch of pending sync actions for the current profile's login and turns it into
 * runnable pending actions. Rows come in id order, and only the leading run that shares the first
 * row's action type is taken, so one batch never mixes types. That type's sync factory builds the
 * actions through a creator backed by this command's DAOs. The response carries the creator's
 * count and queue.
 */
package ru.pelraro.data.cmd.database.sync

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.cmd.database.sync.base.CompositeCreatorImpl
import ru.pelraro.data.cmd.database.sync.base.DaoProvider
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.content.MailboxContext
import java.sql.SQLException
import java.util.LinkedList

class SelectPendingSyncActionCommand(context: Context, private val mailboxContext: MailboxContext)
    : DatabaseCommandBase<Void, PendingSyncAction, Int>(context, PendingSyncAction::class.java, null) {

    private val daoProvider = object : DaoProvider {
        override fun <D> getDao(entityClass: Class<D>): Dao<D, Int> =
                this@SelectPendingSyncActionCommand.getDao(entityClass)
    }

    @Throws(SQLException::class)
    override fun execute(dao: Dao<PendingSyncAction, Int>): AsyncDbHandler.CommonResponse<PendingSyncAction, Int> {
        val iterator = dao.queryBuilder()
                .orderBy("id", true).where()
                .eq("login", mailboxContext.getProfile().login).iterator()

        val actionsList = LinkedList<PendingSyncAction>()

        // first() puts the cursor on the first row, so hasNext and next below continue from the
        // second row.
        var pendingSyncAction = iterator.first()
        if (pendingSyncAction != null) {
            actionsList.offer(pendingSyncAction)
        }

        // Take only the leading run of actions sharing the first action's type
        while (iterator.hasNext()) {
            val nextAction = iterator.next()
            // For types A, A, B, A only the first two rows are taken; the last A is left for a
            // later call.
            if (pendingSyncAction.actionType == nextAction.actionType) {
                actionsList.offer(nextAction)
            } else {
                break
            }
        }
        iterator.close()

        return if (!actionsList.isEmpty()) {
            val actions = pendingSyncAction.actionType.getSyncActionsFactory<Any>()
                    .createPendingActions(CompositeCreatorImpl(daoProvider), actionsList)

            AsyncDbHandler.CommonResponse(null, actions.first, actions.second)
        } else {
            // With no pending rows the response holds a count of 0 and an empty queue.
            AsyncDbHandler.CommonResponse(null, 0, LinkedList<PendingAction>())
        }
    }

}
