/*
 * Removes every pending sync action stored for one login, together with the rows those actions
 * point at. Rows are read in id order, and their action ids are grouped by action type. Each
 * type's delete factory then removes its referenced rows through a cleaner backed by this
 * command's DAOs. Finally the pending rows themselves are deleted by id, and the response carries
 * the sum of all deleted counts.
 */
package ru.pelraro.data.cmd.database.sync

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.cmd.database.sync.base.CompositeCleanerImpl
import ru.pelraro.data.cmd.database.sync.base.DaoProvider
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.sync.SyncActionType
import java.sql.SQLException

class DeleteAllPendingSyncActionDbCmd(mContext: Context, private val login: String)
    : DatabaseCommandBase<PendingSyncAction, PendingSyncAction, Int>(mContext, PendingSyncAction::class.java, null) {

    /**
     * Lets the shared cleaner reach DAOs for other entity classes through this command's own
     * getDao.
     */
    private val daoProvider = object : DaoProvider {
        override fun <D> getDao(entityClass: Class<D>): Dao<D, Int> =
                this@DeleteAllPendingSyncActionDbCmd.getDao(entityClass)
    }

    @Throws(SQLException::class)
    override fun execute(dao: Dao<PendingSyncAction, Int>): AsyncDbHandler.CommonResponse<PendingSyncAction, Int> {
        // For rows (1, A, 10), (2, B, 20), (3, A, 11) given as (id, type, actionId), this map
        // becomes {A: [10, 11], B: [20]} and the id list becomes [1, 2, 3].
        val pendingActionsByType = hashMapOf<SyncActionType, MutableList<Int>>()

        val pendingActionIds = mutableListOf<Int>()

        val iterator = dao.queryBuilder().orderBy("id", true).where()
                .eq("login", login).iterator()

        // Group the referenced target ids by action type
        while (iterator.hasNext()) {
            val pendingSyncAction = iterator.next()

            pendingActionIds.add(pendingSyncAction.id)

            val targetIdsList = pendingActionsByType[pendingSyncAction.actionType]
            if (targetIdsList != null) {
                targetIdsList.add(pendingSyncAction.actionId)
            } else {
                pendingActionsByType[pendingSyncAction.actionType] = mutableListOf(pendingSyncAction.actionId)
            }
        }
        iterator.close()

        val cleaner = CompositeCleanerImpl(daoProvider)

        var totalDeleted = 0

        // HashMap iteration order decides which type is cleaned first, so no order between types
        // is fixed.
        for ((actionType, ids) in pendingActionsByType) {
            totalDeleted += actionType.deleteActionsFactory.deleteActions(cleaner, ids)
        }

        totalDeleted += dao.deleteIds(pendingActionIds)

        return AsyncDbHandler.CommonResponse(totalDeleted)
    }
}
