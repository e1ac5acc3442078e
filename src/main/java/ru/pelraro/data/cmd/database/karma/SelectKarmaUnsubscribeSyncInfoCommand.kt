/*
 * Looks up a single KarmaUnsubscribeInfo by id and returns it together with a count of 1, or null
 * with 0 when no row has that id.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.KarmaUnsubscribeInfo

class SelectKarmaUnsubscribeSyncInfoCommand(context: Context, params: Int?) : DatabaseCommandBase<Int?, KarmaUnsubscribeInfo, Int>(context, KarmaUnsubscribeInfo::class.java, params) {

    override fun execute(dao: Dao<KarmaUnsubscribeInfo, Int>): AsyncDbHandler.CommonResponse<KarmaUnsubscribeInfo, Int> {
        val karmaUnsubscribeInfo = dao.queryBuilder()
                .where().eq("id", params)
                .queryForFirst()
        // queryForFirst returns null on no match, so the count lets callers tell a hit from a
        // miss.
        val karmaUnsubscribeInfoSize = if (karmaUnsubscribeInfo == null) 0 else 1
        return AsyncDbHandler.CommonResponse(karmaUnsubscribeInfo, karmaUnsubscribeInfoSize)
    }
}
