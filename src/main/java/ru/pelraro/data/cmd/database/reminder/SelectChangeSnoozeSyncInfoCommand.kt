/*
 * Fetches one ChangeSnoozeSyncInfo by id and returns it with a count of 1, or null with a count of
 * 0 when it is missing.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

/**
 * params is the row id looked up; a null id finds no row.
 */
class SelectChangeSnoozeSyncInfoCommand(context: Context, params: Int?) : DatabaseCommandBase<Int?, ChangeSnoozeSyncInfo, Int>(context, ChangeSnoozeSyncInfo::class.java, params) {

    override fun execute(dao: Dao<ChangeSnoozeSyncInfo, Int>): AsyncDbHandler.CommonResponse<ChangeSnoozeSyncInfo, Int> {
        // A null id skips the query entirely rather than putting null into the where clause.
        val changeSnoozeSyncInfo = if (params == null) null else dao.queryBuilder()
                .where().eq("id", params)
                .queryForFirst()
        // The count mirrors presence, so callers can check it instead of the entity.
        val changeSnoozeSyncInfoSize = if (changeSnoozeSyncInfo == null) 0 else 1
        return AsyncDbHandler.CommonResponse(changeSnoozeSyncInfo, changeSnoozeSyncInfoSize)
    }
}
