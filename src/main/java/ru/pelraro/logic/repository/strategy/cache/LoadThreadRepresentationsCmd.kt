/*
 * Database command that finds the thread representations belonging to one account's mail thread
 * through an ORMLite subquery on MailThread, and returns them together with their count.
 */
package ru.pelraro.logic.repository.strategy.cache

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import java.sql.SQLException

class LoadThreadRepresentationsCmd(context: Context, params: Params) :
        DatabaseCommandBase<LoadThreadRepresentationsCmd.Params, MailThreadRepresentation, Int>
        (context, MailThreadRepresentation::class.java, params) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<MailThreadRepresentation, Int>): AsyncDbHandler.CommonResponse<MailThreadRepresentation, Int> {
        // The subquery yields the "id" column of MailThread rows matching both account and "_id",
        // so the outer IN matches only representations linked to that thread; when nothing
        // matches, the list is empty and the count is 0.
        val subQuery = getDao<MailThread, Int>(MailThread::class.java).queryBuilder()
        subQuery.selectColumns("id").where()
                .eq("account", params.account)
                .and()
                .eq("_id", params.threadId)

        val berichtenList = dao.queryBuilder().where().`in`("mail_thread", subQuery).query()
        return AsyncDbHandler.CommonResponse(berichtenList, berichtenList.size)
    }

    data class Params(val account: String, val threadId: String)
}
