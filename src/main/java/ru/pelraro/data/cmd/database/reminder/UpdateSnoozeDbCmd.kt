/*
 * Sets a new snooze date on one message of an account and returns the snooze date it had before,
 * or -1 when the message is not found. If the message has a thread id, SnoozeDateUpdater then
 * recomputes the thread's snooze date from all of that thread's messages.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class UpdateSnoozeDbCmd(context: Context, params: Params) : DatabaseCommandBase<UpdateSnoozeDbCmd.Params, MailMessage, String>(context, MailMessage::class.java, params) {

    /**
     * Both DAOs are created lazily, only when a threaded message needs its thread recomputed.
     */
    private val messagesDao: Dao<MailMessage, String> by lazy { getDao(MailMessage::class.java) }
    private val threadDao: Dao<MailThread, String> by lazy { getDao(MailThread::class.java) }


    override fun execute(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        var oldSnoozeDate = -1L
        val message = dao.queryBuilder().where().eq("_id", params.messageId).and()
                .eq("account", params.accountName).queryForFirst()
        message?.let {
            oldSnoozeDate = it.snoozeDate
            it.snoozeDate = params.snoozeDate
            // The message must be saved first, because the thread recalculation reads snooze dates
            // back from the table and has to see the new value.
            dao.update(it)

            //if message is threaded, change thread snooze date too
            it.mailThreadId.takeIf { !it.isNullOrBlank() }?.let { updateThreadSnoozeDate(it) }
            // A found message returns its previous snooze date. The thread update count is not
            // part of the response.
            return AsyncDbHandler.CommonResponse(oldSnoozeDate)
        }
        return AsyncDbHandler.CommonResponse(oldSnoozeDate)
    }

    /**
     * The result is the number of thread rows updated, and execute does not use it.
     */
    private fun updateThreadSnoozeDate(threadId: String): Int {
        return SnoozeDateUpdater(params.accountName, messagesDao, threadDao).updateSnoozeDate(threadId)
    }

    data class Params(val accountName: String,
                      val messageId: String,
                      val snoozeDate: Long)

}
