/*
 * Looks up the saved address for one account and message id through the generic database command
 * base.
 */
package ru.pelraro.data.cmd.database.taxi

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase

class GetAddressCommand(context: Context, params: Params)
    : DatabaseCommandBase<GetAddressCommand.Params, Address, Int>(context, Address::class.java, params) {

    override fun execute(dao: Dao<Address, Int>): AsyncDbHandler.CommonResponse<Address, Int> {
        // Both columns must match, and queryForFirst yields null when no row exists, yet the
        // response's second argument stays 1 whether or not a row was found.
        val address = dao.queryBuilder().where().eq("account", params.account).and()
                .eq("msg_id", params.msgId).queryForFirst()
        return AsyncDbHandler.CommonResponse(address, 1)
    }

    data class Params(val account: String, val msgId: String)
}
