/*
 * Deletes the rows of D whose columnId value matches any actionId in the given pending actions,
 * then deletes those pending action rows, and returns both counts added together. For actionIds 3
 * and 4, the rows of D with columnId in (3, 4) are deleted first, followed by the two pending
 * rows.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.sync.PendingSyncAction
import java.sql.SQLException

internal class DeleteSyncReferenceInfoCommand<D : Any?> (context: Context, pendingSyncActions: Set<PendingSyncAction>,
                                                        clazz: Class<D>, private val columnId: String)
    : DatabaseCommandBase<Set<PendingSyncAction>, D, Int>(context, clazz, pendingSyncActions) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<D, Int>): AsyncDbHandler.CommonResponse<D, Int> {
        var deletedCount = 0

        deletedCount += dao.deleteBuilder()
                .apply { where().`in`(columnId, params.map { it.actionId }) }.delete()
        deletedCount += getDao<PendingSyncAction, Any>(PendingSyncAction::class.java).delete(params)

        return AsyncDbHandler.CommonResponse(deletedCount)
    }

}
