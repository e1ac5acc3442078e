/*
 * Loads every PushFilterEntity row whose item_type column equals the given PushFilter.Type. The
 * type itself is passed as the command's params.
 */
package ru.pelraro.data.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.logic.pushfilters.PushFilter
import ru.pelraro.logic.pushfilters.PushFilterEntity

class GetFilterByTypeCommand(context: Context, type: PushFilter.Type) : DatabaseCommandBase<PushFilter.Type, PushFilterEntity, Long>(context, PushFilterEntity::class.java, type) {
    override fun execute(dao: Dao<PushFilterEntity, Long>): AsyncDbHandler.CommonResponse<PushFilterEntity, Long>? {
        val queryBuilder = dao.queryBuilder()
        // params is the type enum itself, not a wrapper.
        queryBuilder.where().eq("item_type", params)
        return AsyncDbHandler.CommonResponse(queryBuilder.query())
    }
}
