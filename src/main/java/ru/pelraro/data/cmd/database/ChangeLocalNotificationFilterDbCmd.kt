/*
 * Mutes or unmutes notifications from one sender for one account. Muting stores a filter row for
 * the pair, and unmuting deletes the rows for it. SQL errors are caught in execute and returned
 * inside the response instead of being thrown.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.LocalNotificationFilter
import java.sql.SQLException

class ChangeLocalNotificationFilterDbCmd(
        context: Context,
        params: Params
) : DatabaseCommandBase<ChangeLocalNotificationFilterDbCmd.Params, LocalNotificationFilter, Int>(
        context,
        LocalNotificationFilter::class.java,
        params
) {

    override fun execute(dao: Dao<LocalNotificationFilter, Int>): CommonResponse<LocalNotificationFilter, Int> {
        return try {
            // The result is the number of rows changed, for example 0 when unmuting a pair that
            // had no filter.
            val result = if (params.needMute) {
                upsertFilter(dao)
            } else {
                deleteFilter(dao)
            }
            CommonResponse(result)
        } catch (e: SQLException) {
            CommonResponse(e)
        }
    }

    @Throws(SQLException::class)
    private fun deleteFilter(dao: Dao<LocalNotificationFilter, Int>): Int {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where()
                .eq("account", params.account)
                .and()
                .eq("sender", params.sender)
        return deleteBuilder.delete()
    }

    @Throws(SQLException::class)
    private fun upsertFilter(dao: Dao<LocalNotificationFilter, Int>): Int {
        val filter = LocalNotificationFilter()
        filter.account = params.account
        filter.senderName = params.sender

        // Looking up the existing row for the same account and sender and copying its generated id
        // makes createOrUpdate update that row instead of inserting a second row for the pair.
        val existingFilterEntry = dao.queryBuilder()
                .where()
                .eq("account", params.account)
                .and()
                .eq("sender", params.sender)
                .queryForFirst()
        if (existingFilterEntry != null) {
            filter.generatedId = existingFilterEntry.generatedId
        }

        // Returns the count that createOrUpdate reports, whether it inserted or updated.
        val result = dao.createOrUpdate(filter)
        return result.numLinesChanged
    }

    data class Params(
            val account: String,
            val sender: String,
            val needMute: Boolean
    )
}
