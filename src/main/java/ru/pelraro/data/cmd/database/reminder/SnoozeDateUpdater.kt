/*
 * Recomputes a thread's snooze date as the largest snooze date among its messages in one account,
 * and writes that value to the thread row. Both DAOs are passed in, so the caller decides which
 * tables and connections are used.
 */
package ru.pelraro.data.cmd.database.reminder

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class SnoozeDateUpdater(private val account: String,
                        private val messagesDao: Dao<MailMessage, out Any>,
                        private val threadDao: Dao<MailThread, out Any>) {

    fun updateSnoozeDate(threadId: String): Int {
        val messageBuilder = messagesDao.queryBuilder()
        // Descending order makes queryForFirst return the message with the largest snooze date,
        // and only that column is loaded.
        messageBuilder.orderBy("snooze_date", false)
        messageBuilder.selectColumns("snooze_date")
                .where()
                .eq("mail_thread_id", threadId)
                .and()
                .eq("account", account)
        val lastThreadSnoozeMessage = messageBuilder.queryForFirst()
        // A thread with no matching messages gets 0. Messages dated 100 and 250 give the thread
        // 250.
        val snoozeDate = lastThreadSnoozeMessage?.snoozeDate ?: 0L

        val threadUpdateBuilder = threadDao.updateBuilder()
        threadUpdateBuilder.where().eq("account", account).and().eq("_id", threadId)
        threadUpdateBuilder.updateColumnValue("snooze_date", snoozeDate)
        // The result is the number of thread rows updated, and it is 0 when no thread with this id
        // exists in the account.
        return threadUpdateBuilder.update()
    }
}
