/*
 * Resolves the sender of each given mail id within an account. It reads only the _id and from_full
 * columns per lookup and returns the distinct non-null senders as a list payload.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.MailMessage

class CollectSendersCommand(
    context: Context,
    account: String,
    mailIds: List<String>
) : DatabaseCommandBase<CollectSendersCommand.Params, MailMessage, String>(
    context,
    MailMessage::class.java,
    Params(account, mailIds)
) {
    override fun execute(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        // Each id runs its own query; ids with no matching row or a null sender are dropped, and
        // distinct keeps first-seen order. For example, ids m1, m2 and m3 from senders a, b and a
        // yield [a, b].
        return AsyncDbHandler.CommonResponse<MailMessage, String>(params.mailIds.map { mailId ->
            dao.queryBuilder().selectColumns("_id", "from_full").where()
                .eq("account", params.account)
                .and().eq("_id", mailId)
                .queryForFirst()?.from
        }.filterNotNull().distinct())
    }

    data class Params(val account: String,
                      val mailIds: List<String>)
}
