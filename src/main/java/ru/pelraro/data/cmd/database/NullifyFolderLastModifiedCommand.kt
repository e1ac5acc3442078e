/*
 * Sets messages_last_modified and threads_last_modified to 1 on MailBoxFolder rows.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.MailBoxFolder

class NullifyFolderLastModifiedCommand(context: Context) : DatabaseCommandBase<Class<MailBoxFolder>, MailBoxFolder, String>(context, MailBoxFolder::class.java, MailBoxFolder::class.java) {

    override fun execute(dao: Dao<MailBoxFolder, String>): CommonResponse<MailBoxFolder, String> {
        // The update builder gets no where clause, so every folder row is changed, and the
        // response carries the updated row count.
        val builder = dao.updateBuilder()
        builder.updateColumnValue("messages_last_modified", 1)
        builder.updateColumnValue("threads_last_modified", 1)
        return CommonResponse(builder.update())
    }
}
