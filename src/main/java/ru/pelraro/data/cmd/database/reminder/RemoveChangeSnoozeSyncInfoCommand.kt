/*
 * Deletes the ChangeSnoozeSyncInfo rows that match both a login and a message id, and returns how
 * many were removed, 0 when none matched.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

class RemoveChangeSnoozeSyncInfoCommand(context: Context, params: Params) : DatabaseCommandBase<RemoveChangeSnoozeSyncInfoCommand.Params, ChangeSnoozeSyncInfo, Int>(context, ChangeSnoozeSyncInfo::class.java, params) {

    override fun execute(dao: Dao<ChangeSnoozeSyncInfo, Int>): AsyncDbHandler.CommonResponse<ChangeSnoozeSyncInfo, Int> {
        val builder = dao.deleteBuilder()
        builder.where().eq("login", params.login)
                .and()
                .eq("message_id", params.mailId)

        val deletedRowsCount = builder.delete()
        return AsyncDbHandler.CommonResponse(deletedRowsCount)
    }

    data class Params(val login: String, val mailId: String)

}
