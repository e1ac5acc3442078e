/*
 * Removes all stored advertising parameters. The command takes no parameters, so null is passed as
 * params.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.table.TableUtils
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.AdvertisingParameters
import java.sql.SQLException

internal class ClearAdsParametersCommand(context: Context)
    : DatabaseCommandBase<Void, AdvertisingParameters, Int>(context, AdvertisingParameters::class.java, null) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<AdvertisingParameters, Int>): CommonResponse<AdvertisingParameters, Int> {
        // clearTable works on the connection source rather than the DAO's builders and clears the
        // whole table, and its returned count goes into the response.
        val deleted = TableUtils.clearTable(dao.connectionSource, AdvertisingParameters::class.java)
        return CommonResponse(deleted)
    }
}
