/*
 * Collects newsletter senders for an account from folder 500002, from two sources. First come
 * single messages that are new, are newsletters and have bit 16 set in changes, each with weight
 * 1. Second come thread representations in that folder that are newsletters with the same bit set,
 * joined to the account's threads, each weighted by its unread count and keyed by its last message
 * id. The two lists are concatenated, messages first, and returned as the payload.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation

class CollectBadKarmaSendersCommand(
        context: Context, account: String
) : DatabaseCommandBase<String,  MailMessage, String>(context, MailMessage::class.java, account) {

    override fun execute(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        val addressesFromMessages = dao.queryBuilder().where()
                .eq("account", params)
                .and().eq("mFolder", 500002L)
                .and().eq("is_newsletter", true)
                .and().eq("is_new", true)
                .and().raw("changes & 16 == 16")
                .query()
                ?.map { KarmaDegradation(it.from, it.id, 1) } ?: emptyList()

        // Used only as the join target, so that representations are limited to threads of this
        // account.
        val threadsQuery = getDao<MailThread, Any>(MailThread::class.java).queryBuilder()
        threadsQuery.where().eq("account", params)

        val addressesFromThreads = getDao<MailThreadRepresentation, Any>(MailThreadRepresentation::class.java).queryBuilder()
                .join(threadsQuery)
                .where()
                .eq("folder_id", 500002L)
                .and().eq("is_newsletter", true)
                .and().raw("changes & 16 == 16")
                .query()
                ?.map { KarmaDegradation(it.from, it.lastMessageId, it.unreadCount) } ?: emptyList()

        // The list is passed as Any so it fits the response's payload constructor.
        return AsyncDbHandler.CommonResponse<MailMessage, String>((addressesFromMessages + addressesFromThreads) as Any)
    }
}
