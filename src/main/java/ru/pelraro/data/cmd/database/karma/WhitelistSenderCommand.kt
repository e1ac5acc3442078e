/*
 * Whitelists a sender for an account by storing its parsed email. It then removes every delete
 * action already recorded for that sender in the account. The result is the created rows plus the
 * deleted rows: one new whitelist row and three removed actions give 4.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.DeleteBuilder

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaWhitelist

class WhitelistSenderCommand(context: Context, account: String, sender: String) : DatabaseCommandBase<WhitelistSenderCommand.Params, KarmaWhitelist, String>(context, KarmaWhitelist::class.java, Params(account, sender)) {

    override fun execute(dao: Dao<KarmaWhitelist, String>): AsyncDbHandler.CommonResponse<KarmaWhitelist, String> {
        // The parsed email is used for both the insert and the delete, the same form
        // SaveMessageDeleteActionCommand stores as a sender.
        val parsedAddress = ParsedAddress(params.sender)
        val account = params.account
        val numRows = dao.create(KarmaWhitelist(parsedAddress.email, account))
        // execute's own dao covers only the whitelist table, so the delete-action table is reached
        // through getDao.
        val builder: DeleteBuilder<*, *> = getDao<DeleteActionEntity, Any>(DeleteActionEntity::class.java).deleteBuilder()
        builder.where()
                .eq("sender", parsedAddress.email)
                .and()
                .eq("account", params.account)
        return AsyncDbHandler.CommonResponse(numRows + builder.delete())
    }

    data class Params(val account: String, val sender: String)

}
