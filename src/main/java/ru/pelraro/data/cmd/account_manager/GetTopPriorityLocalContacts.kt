/*
 * Reads up to a set number of locally stored contacts, highest priority first, as a command run on
 * the single executor named IPC. A failed query or a missing DAO yields an empty list rather than
 * null.
 */
package ru.pelraro.data.cmd.account_manager

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.contact.Contact
import ru.pelraro.data.contact.ContactsProvider
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.sql.SQLException

@LogConfig(logTag = "GetTopPriorityLocalContacts", logLevel = Level.D)
internal class GetTopPriorityLocalContacts(
        private val context: Context,
        p: Params) : Command<GetTopPriorityLocalContacts.Params, List<Contact>?>(p) {

    override fun onExecute(selector: ExecutorSelector) = queryTopContacts(selector)

    override fun selectCodeExecutor(selector: ExecutorSelector): CommandExecutor = selector.getSingleCommandExecutor("IPC")

    /**
     * The catch turns an SQLException into null, and the elvis after run maps that to an empty
     * list, the same as a null DAO.
     */
    protected fun queryTopContacts(selector: ExecutorSelector): List<Contact>? =
            ContactsProvider.getDao<Contact, Long>(context, Contact::class.java)?.run {
                try {
                    // The sort comes before the limit, so with maxContactsCount 3 the three
                    // highest-priority rows are returned.
                    queryBuilder()
                            .orderBy("priority", false)
                            .limit(params.maxContactsCount)
                            .query()
                } catch (ex: SQLException) {
                    log.e("error retrieving contacts", ex)
                    null
                }
            } ?: emptyList()

    data class Params(val maxContactsCount: Long) {
        init {
            // Rejects zero or negative counts when Params is built, so the query limit is always
            // positive.
            require(maxContactsCount > 0) { "Max contacts count must be greater than zero!" }
        }
    }

    companion object {
        private val log = Log.getLog(GetTopPriorityLocalContacts::class.java)
    }
}
