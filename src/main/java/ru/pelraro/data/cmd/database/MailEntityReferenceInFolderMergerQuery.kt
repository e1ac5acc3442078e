/*
 * Builds the where clause that limits reference merging to one folder: rows of the given account
 * whose container type is folder and whose container id matches. The readable-only flag is only
 * passed through; the merger uses it to choose the sort direction.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.Where
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference

class MailEntityReferenceInFolderMergerQuery(private val accountName: String, private val folderId: Long, override val isReadableOnly: Boolean) : ReferenceMergerQuery {

    override fun buildWhere(referenceDao: Dao<MailEntityReference, String>): Where<MailEntityReference, String> {
        return referenceDao.queryBuilder().where()
                .eq("account", accountName)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", folderId)
    }
}
