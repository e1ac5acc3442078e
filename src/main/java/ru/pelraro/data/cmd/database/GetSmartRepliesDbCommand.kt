/*
 * Loads the SmartReply rows for one message. It matches on both account and message_id, so a
 * message id from another account returns nothing, and an empty list means no replies are stored.
 */
package ru.pelraro.data.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.entities.SmartReply

class GetSmartRepliesDbCommand(context: Context, params: Param) : DatabaseCommandBase<GetSmartRepliesDbCommand.Param, SmartReply, Int>(context, SmartReply::class.java, params) {
    data class Param(val account: String, val msgId: String)

    override fun execute(dao: Dao<SmartReply, Int>): AsyncDbHandler.CommonResponse<SmartReply, Int> {
        val queryBuilder = dao.queryBuilder()
        return AsyncDbHandler.CommonResponse(queryBuilder.where()
                .eq("account", params.account)
                .and()
                .eq("message_id", params.msgId)
                .query())

    }
}
