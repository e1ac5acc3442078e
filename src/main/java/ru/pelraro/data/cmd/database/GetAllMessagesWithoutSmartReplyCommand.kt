/*
 * Finds pending new-mail pushes for one login whose messages are flagged for smart replies but
 * still have no SmartReply rows stored. execute loads the pushes first, then
 * filterMessagesWithoutSmartReply narrows them in two steps: findSmartReplyMessageIds keeps ids
 * flagged with smart_reply, and filterOutIdsWithSmartReply drops ids that already have replies.
 * Every query is scoped by params.login, and each step gets its own dao through getDao.
 */
package ru.pelraro.data.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.logic.cmd.prefetch.PrefetchSmartReplyCmd
import ru.pelraro.util.push.NewMailPush

internal class GetAllMessagesWithoutSmartReplyCommand(context: Context, params: Params)
    : DatabaseCommandBase<GetAllMessagesWithoutSmartReplyCommand.Params, MailMessageContent, Int>(context, MailMessageContent::class.java, params) {

    override fun execute(dao: Dao<MailMessageContent, Int>): AsyncDbHandler.CommonResponse<MailMessageContent, Int> {
        return AsyncDbHandler.CommonResponse<MailMessageContent, Int>(filterMessagesWithoutSmartReply(loadNewMailPushes()))
    }

    /**
     * Returns the original push objects, so their request counters survive filtering, and keeps
     * their order.
     */
    private fun filterMessagesWithoutSmartReply(messagesToFilter: List<PrefetchSmartReplyCmd.PushWithSmartReplyData>): List<PrefetchSmartReplyCmd.PushWithSmartReplyData> {
        // With no pushes, both id queries are skipped and an empty list comes back.
        return if (messagesToFilter.isEmpty()) {
            emptyList()
        } else {
            val selectedIds = messagesToFilter.map { it.msgId }
            val messagesIdsWithoutReplyInDb = filterOutIdsWithSmartReply(findSmartReplyMessageIds(selectedIds))
            // Example: pushes A, B and C; A and B are flagged smart_reply, and B already has a
            // SmartReply row, so only A is returned.
            messagesToFilter.filter { messagesIdsWithoutReplyInDb.contains(it.msgId) }
        }
    }

    /**
     * A push is picked only when both last_request_time and request_executed_counter are strictly
     * below their limits. Only the two columns that the mapping reads are selected.
     */
    private fun loadNewMailPushes(): List<PrefetchSmartReplyCmd.PushWithSmartReplyData> {
        return getDao<NewMailPush, Int>(NewMailPush::class.java).queryBuilder().selectColumns(
                "message_id", "request_executed_counter")
                .where()
                .eq("profile_id", params.login)
                .and()
                .lt("last_request_time", params.lastRequestBeforeTimeLimit)
                .and()
                .lt("request_executed_counter", params.requestsAmountLimit)
                .query()
                .map { PrefetchSmartReplyCmd.PushWithSmartReplyData(it.messageId, it.requestExecutedCount) }
    }

    /**
     * Keeps only those of selectedIds whose message content row in the same account has
     * smart_reply set to true.
     */
    private fun findSmartReplyMessageIds(selectedIds: List<String>): List<String> {
        // filter all messages that have smart reply buttons
        return getDao<MailMessageContent, Any>(MailMessageContent::class.java).queryBuilder()
                .selectColumns(arrayListOf("_id"))
                .where()
                .eq("smart_reply", true)
                .and()
                .eq("account", params.login)
                .and()
                .`in`("_id", selectedIds)
                .query()
                .map { it.id }
    }

    /**
     * Removes ids that already have at least one SmartReply row. distinct returns one row per
     * message however many replies it has.
     */
    private fun filterOutIdsWithSmartReply(selectedIds: List<String>): List<String> {
        // filter from selected ids messages that have smart reply
        val smartReplies = getDao<SmartReply, Any>(SmartReply::class.java).queryBuilder().selectColumns("message_id")
                .distinct()
                .where()
                .eq("account", params.login)
                .and()
                .`in`("message_id", selectedIds)
                .query()
        val messagesWithSmartRepliesInDbSet = smartReplies.map { it.messageId }.toSet()
        return selectedIds.filter { !(messagesWithSmartRepliesInDbSet.contains(it)) }
    }

    /**
     * lastRequestBeforeTimeLimit and requestsAmountLimit are exclusive upper bounds, and login is
     * compared with both profile_id and account.
     */
    data class Params(val lastRequestBeforeTimeLimit: Long, val requestsAmountLimit: Int, val login: String)
}
