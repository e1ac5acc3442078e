/*
 * Records delete actions for messages of one account and returns the total number of rows it
 * created. execute opens the whitelist DAO next to its own and folds over the actions, adding each
 * createDeleteAction result. That call yields 0 for a skipped action and the row count from create
 * otherwise.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaWhitelist

class SaveMessageDeleteActionCommand(context: Context, params: Params) : DatabaseCommandBase<SaveMessageDeleteActionCommand.Params, DeleteActionEntity, Int>(context, DeleteActionEntity::class.java, params) {

    override fun execute(dao: Dao<DeleteActionEntity, Int>): AsyncDbHandler.CommonResponse<DeleteActionEntity, Int> {
        val whitelistDao = getDao<KarmaWhitelist, String>(KarmaWhitelist::class.java)
        val numRows = params.deleteActions.fold(0) { result, action ->
            result + createDeleteAction(dao, whitelistDao, action)
        }
        return AsyncDbHandler.CommonResponse<DeleteActionEntity, Int>(numRows)
    }

    private fun createDeleteAction(dao: Dao<DeleteActionEntity, Int>, whitelistDao: Dao<KarmaWhitelist, String>,
                                   action: KarmaDegradation): Int {
        val parsedAddress = ParsedAddress(action.sender)
        // An action is skipped when its sender's email has a whitelist row for the account or its
        // msgId already has a stored action. For example, with three actions of which one is
        // whitelisted, execute returns 2.
        return if (whitelistDao.queryBuilder()
                        .where()
                        .eq("sender", parsedAddress.email)
                        .and()
                        .eq("account", params.account)
                        .countOf() == 1L) 0 else if (dao.queryBuilder().where().eq("mail", action.msgId).and()
                .eq("account", params.account).countOf() == 1L) 0 else dao.create(
                DeleteActionEntity(params.account, action.msgId, parsedAddress.email, params.date, action.weight))
    }

    /**
     * All actions in one call share the same account and date, and that date is stored on each
     * created entity.
     */
    data class Params(val account: String, val date: Long, val deleteActions: List<KarmaDegradation>)

}
