/*
 * Loads the first limit entities of an account folder, optionally only the readable ones, through
 * the shared folder-loading action. The list is wrapped in a common response. A SQL failure is
 * logged together with the params and returned as an error response instead of propagating.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "LoadEntitiesInFolderFromReferencesCommand")
class LoadEntitiesInFolderFromReferencesCommand(context: Context, params: Params) : DatabaseCommandBase<LoadEntitiesInFolderFromReferencesCommand.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    override fun execute(referenceDao: Dao<MailEntityReference, Int>): AsyncDbHandler.CommonResponse<MailEntityReference, Int> {
        return try {
            val action = LoadEntitiesInFolderFromReferencesDbAction(databaseDaoProvider)
            // Always starts at position 0, because Params has no offset. A caller needing later
            // entries must raise limit and skip the earlier ones itself.
            val list = action.loadEntitiesInFolder(params.account, params.folderId, 0, params.limit.toLong(), params.readableOnly)
            AsyncDbHandler.CommonResponse<MailEntityReference, Int>(list as Any)
        } catch (e: SQLException) {
            // Params is a data class, so the message includes account, folder id, readable flag
            // and limit.
            log.e("Unable to load entities in folder with params $params")
            AsyncDbHandler.CommonResponse(e)
        }

    }

    data class Params(val account: String, val folderId: Long, val readableOnly: Boolean, val limit: Int)

    companion object {
        /**
         * Shared logger for the class, used only for the SQL failure message.
         */
        private val log = Log.getLog(LoadEntitiesInFolderFromReferencesCommand::class.java)
    }
}
