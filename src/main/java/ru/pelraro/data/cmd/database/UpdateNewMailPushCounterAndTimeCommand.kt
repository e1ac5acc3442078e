/*
 * Loads the NewMailPush rows for one profile whose message_id is in the given list, sets each
 * one's last requested time, increments its executed count and writes it back, returning the
 * summed update counts.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.util.push.NewMailPush

class UpdateNewMailPushCounterAndTimeCommand(context: Context, params: Params) : DatabaseCommandBase<UpdateNewMailPushCounterAndTimeCommand.Params, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    override fun execute(dao: Dao<NewMailPush, Int>): CommonResponse<NewMailPush, Int> {
        // The profile_id column is matched against params.login.
        val newMailPushes = dao.queryBuilder().where().eq("profile_id", params.login).and().`in`("message_id", params.msgIds).query()
        return CommonResponse(newMailPushes.map {
            it.lastRequestedTime = params.newTime
            // The prefix increment changes the loaded object before dao.update saves it; for
            // example, a count of 2 is stored as 3.
            ++it.requestExecutedCount
            dao.update(it)
        }.sum())
    }

    data class Params(val login: String, val msgIds: Iterable<String>, val newTime: Long)

}
