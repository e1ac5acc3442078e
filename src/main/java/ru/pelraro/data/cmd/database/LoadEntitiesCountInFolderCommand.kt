/*
 * Counts the entities in an account folder that remain after an offset is skipped. It loads them
 * through the shared folder-loading action instead of running a count query, and a SQL failure
 * comes back as an error response.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.logic.content.MailEntityReference

class LoadEntitiesCountInFolderCommand(context: Context, params: LoadEntitiesCountInFolderCommand.Params)
    : DatabaseCommandBase<LoadEntitiesCountInFolderCommand.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    override fun execute(referenceDao: Dao<MailEntityReference, Int>): AsyncDbHandler.CommonResponse<MailEntityReference, Int> {
        try {
            // Loading always starts at position 0 and stops at limit, so the offset is applied by
            // subtraction. With limit 50 and 30 rows loaded, offset 10 gives 20 and offset 40
            // gives 0, never a negative number.
            val entitiesInFolder = LoadEntitiesInFolderFromReferencesDbAction(databaseDaoProvider)
                    .loadEntitiesInFolder(params.account, params.folderId, 0, params.limit.toLong(), params.readableOnly);
            return AsyncDbHandler.CommonResponse(Math.max(entitiesInFolder.size - params.offset, 0))
        } catch(e: SQLException) {
            return AsyncDbHandler.CommonResponse<MailEntityReference, Int>(e)
        }

    }

    data class Params(val account: String, val folderId: Long, val readableOnly: Boolean, val offset: Int, val limit: Int) {

    }
}
