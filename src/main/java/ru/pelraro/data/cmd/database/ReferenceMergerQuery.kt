/*
 * Builds the where clause for MailEntityReference rows from the given DAO; buildWhere may throw
 * SQLException.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.Where
import ru.pelraro.logic.content.MailEntityReference
import java.sql.SQLException

interface ReferenceMergerQuery {
    val isReadableOnly: Boolean
    @Throws(SQLException::class)
    fun buildWhere(entitiesDao: Dao<MailEntityReference, String>): Where<MailEntityReference, String>
}
