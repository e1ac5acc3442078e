/*
 * Replaces all aliases stored for one login. Rows whose account equals the login are deleted, then
 * each alias in Params is inserted one at a time, with debug logging at each stage.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.Alias
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "UpdateAliasesInDb", logLevel = Level.D)
class UpdateAliasesInDb(context: Context, data: Params) : DatabaseCommandBase<UpdateAliasesInDb.Params, Alias, Long>(context, Alias::class.java, data) {

    override fun execute(dao: Dao<Alias, Long>): CommonResponse<Alias, Long> {
        val newAliases = params.aliasesForProfile
        log.d("Trying to update aliases for ${params.login}, input data: ${newAliases.toTypedArray().contentToString()}")
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where()
            .eq("account", params.login)
        // The delete has to run before the inserts, or the new aliases would be removed along with
        // the old ones. An empty list leaves the account with no aliases.
        val delete = deleteBuilder.delete()
        log.d("Deleted $delete rows, inserting new ones...")
        newAliases.forEach {
            dao.create(it)
            log.d("Inserted alias: ${it.alias}")
        }
        log.d("All aliases have been successfully inserted")
        // The count is the size of the input list, not the sum of what dao.create returned. If a
        // create throws, the delete above has already run.
        return CommonResponse(newAliases.size)
    }


    data class Params(val login: String, val aliasesForProfile: List<Alias>)

    private companion object {
        val log = Log.getLog(UpdateAliasesInDb::class.java)
    }
}
