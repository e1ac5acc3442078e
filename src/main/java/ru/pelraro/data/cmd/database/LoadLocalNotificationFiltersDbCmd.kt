/*
 * Counts the notification filters an account has for the first sender in an RFC 822 sender string,
 * and returns that count in a common response.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.LocalNotificationFilter
import ru.pelraro.utils.rfc822.Rfc822Tokenizer

class LoadLocalNotificationFiltersDbCmd(
        context: Context, params: LoadLocalNotificationFiltersDbCmd.Params
) : DatabaseCommandBase<LoadLocalNotificationFiltersDbCmd.Params, LocalNotificationFilter, Int>
(context, LocalNotificationFilter::class.java, params) {

    override fun execute(dao: Dao<LocalNotificationFilter, Int>)
            : AsyncDbHandler.CommonResponse<LocalNotificationFilter, Int> {

        val tokens = Rfc822Tokenizer.parse(params.sendersRfc822)
        // A string that yields no tokens gives a count of 0 without touching the database.
        if (tokens.isEmpty()) {
            return AsyncDbHandler.CommonResponse(0)
        }
        // Only the first token is used, so any further senders in the string are ignored.
        val sender = tokens[0].address

        val count = dao.queryBuilder().where()
                .eq("account", params.account)
                .and()
                .eq("sender", sender)
                .countOf()
                .toInt()
        return AsyncDbHandler.CommonResponse(count)
    }

    data class Params(val account: String, val sendersRfc822: String)
}
