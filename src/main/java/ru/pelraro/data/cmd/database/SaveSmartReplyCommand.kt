/*
 * Inserts a batch of SmartReply rows and returns the sum of the counts that dao.create reports for
 * each.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.SmartReply

/**
 * The base class keeps the results of copy() rather than the caller's objects.
 */
class SaveSmartReplyCommand(context: Context, smartReplies: Iterable<SmartReply>) : DatabaseCommandBase<Iterable<SmartReply>, SmartReply, Int>(context, SmartReply::class.java, smartReplies.map { it.copy() }) {

    override fun execute(dao: Dao<SmartReply, Int>): CommonResponse<SmartReply, Int> {
        // An empty input gives a count of 0.
        return CommonResponse(params.map { dao.create(it) }.sum())
    }
}
