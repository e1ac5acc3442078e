/*
 * Empties the MailEntityReference table and reports how many rows were removed.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.logic.content.MailEntityReference
import java.sql.SQLException

internal class CleanReferenceTableCommand(context: Context)
    : DatabaseCommandBase<Class<MailEntityReference>, MailEntityReference, Int>(context, MailEntityReference::class.java, MailEntityReference::class.java) {
    @Throws(SQLException::class)
    override fun execute(dao: Dao<MailEntityReference, Int>): CommonResponse<MailEntityReference, Int> {
        // With no where clause set, the delete builder matches every row of the table.
        return CommonResponse(dao.deleteBuilder().delete())
    }
}
