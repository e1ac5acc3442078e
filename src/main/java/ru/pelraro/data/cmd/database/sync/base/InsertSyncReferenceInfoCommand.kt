/*
 * Inserts a copy of params rather than params itself, and returns that copy with the count from
 * ORMLite's create. Any generated id that create writes lands on the copy, so the caller's object
 * is not the one create updates.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cache.Copyable
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import java.sql.SQLException

internal class InsertSyncReferenceInfoCommand<D : Copyable<D>>(context: Context, params: D,
                                                               clazz: Class<D>)
    : DatabaseCommandBase<D, D, Int>(context, clazz, params) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<D, Int>): AsyncDbHandler.CommonResponse<D, Int> {
        @Suppress("UNCHECKED_CAST")
        val copy = (params as Copyable<D>).copy()
        val result = dao.create(copy)
        return AsyncDbHandler.CommonResponse(copy, result)
    }

}
