/*
 * Inserts a new address row built from the given Address.
 */
package ru.pelraro.data.cmd.database.taxi

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase

class SaveAddressCommand(context: Context, params: Address)
    : DatabaseCommandBase<Address, Address, Int>(context, Address::class.java, params) {

    /**
     * A copy is created, so ORMLite writes the generated id onto the copy and not onto the
     * caller's params; a repeated account and msg_id pair breaks the unique combination and create
     * fails.
     */
    override fun execute(dao: Dao<Address, Int>): AsyncDbHandler.CommonResponse<Address, Int> =
            AsyncDbHandler.CommonResponse(dao.create(params.copy()))
}
