/*
 * Finds the sender whose deletions since a given date carry the greatest total weight for an
 * account, provided that total reaches minDeleteAmount. It returns a KarmaState built from that
 * sender and the largest mail value in the group, or a null payload when no sender qualifies.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaManager

class FindMostIrritatingSenderCommand(
        context: Context,
        params: Params
) : DatabaseCommandBase<FindMostIrritatingSenderCommand.Params, DeleteActionEntity, String>(context, DeleteActionEntity::class.java, params) {

    override fun execute(dao: Dao<DeleteActionEntity, String>)
            : AsyncDbHandler.CommonResponse<DeleteActionEntity, String> {
        // minDeleteAmount is an Int concatenated into the HAVING clause, while sinceDate and
        // account are bound as string arguments. Example: with minDeleteAmount 2, sender a having
        // weights 2 and 1 and sender b having weight 1, only a qualifies, with amount 3.
        val rawResult = dao.queryRaw(
                "select sender, max(mail), sum(weight) as amount from delete_action " +
                        "where delete_date >= ? and account = ? group by sender having amount >= " +
                        params.minDeleteAmount + " order by amount desc limit 1;",
                params.sinceDate.toString(),
                params.account
        )
        // With no qualifying row, dbResult is null and so is mostIrritated.
        val dbResult = rawResult.firstResult

        val mostIrritated = dbResult?.let {
            val email = it[0]
            // Column 1 is max(mail), so the highest mail value within the sender's group becomes
            // the state's id.
            val id = it[1]

            KarmaManager.KarmaState(email, id)
        }

        return AsyncDbHandler.CommonResponse(mostIrritated)
    }

    data class Params(val account: String,
                      val sinceDate: Long,
                      val minDeleteAmount: Int
    )
}
