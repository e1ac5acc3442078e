/*
 * Removes the DeleteActionEntity rows of one account whose sender is in the given list, issuing
 * one delete per sender, and returns the total number of deleted rows as the response payload.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.logic.karma.DeleteActionEntity

class CleanDeleteActionCommand(
        context: Context,
        params: DeleteActionParams)
    : DatabaseCommandBase<CleanDeleteActionCommand.DeleteActionParams, DeleteActionEntity, String>(context, DeleteActionEntity::class.java, params) {

    override fun execute(dao: Dao<DeleteActionEntity, String>): AsyncDbHandler.CommonResponse<DeleteActionEntity, String> {
        // sumBy adds up per-sender delete counts; an empty list gives 0, and a repeated sender
        // adds 0 the second time because its rows are already gone.
        val deletedAmount = params.senders.sumBy { sender ->
            dao.deleteBuilder().apply {
                where().eq("sender", sender).and().eq("account", params.account)
            }.delete()
        }

        return AsyncDbHandler.CommonResponse(deletedAmount)
    }

    data class DeleteActionParams(val account: String, val senders: List<String>)
}
