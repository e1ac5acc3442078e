/*
 * Runs a single delete over the messages of one account and folder, using a NOT EXISTS subquery on
 * the thread table, and returns the deleted row count.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import java.sql.SQLException

internal class CleanMessagesAfterMerge(context: Context, params: Params)
    : DatabaseCommandBase<CleanMessagesAfterMerge.Params, MailMessage, String>(context, MailMessage::class.java, params) {

    // Deletes messages of the folder whose thread no longer exists
    @Throws(SQLException::class)
    override fun execute(dao: Dao<MailMessage, String>): CommonResponse<MailMessage, String> {
        val threadQuery = getDao<MailThread, Any>(MailThread::class.java).queryBuilder()
        // The raw condition formats to mail_thread_id = mail_thread._id, which ties the subquery
        // to each outer message row so EXISTS checks that row's own thread.
        threadQuery.where().raw(String.format("%s = %s.%s",
                "mail_thread_id", "mail_thread", "_id"))
        val deleteQuery = dao.deleteBuilder()
        deleteQuery.where()
                .eq("account", params.account)
                .and()
                .eq("mFolder", params.folderId)
                .and()
                .isNotNull("mail_thread_id")
                .and()
                .not().exists(threadQuery)
        val result = deleteQuery.delete()
        return CommonResponse(result)
    }

    data class Params(val account: String, val folderId: Long)
}
