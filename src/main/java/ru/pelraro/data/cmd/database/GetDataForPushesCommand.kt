/*
 * Builds notification data for a batch of new-mail pushes: each push's folder, its smart replies
 * and a flag saying whether smart replies apply. execute loads the folders for the pushes, then
 * the smart replies grouped by message id, and joins both to each push in buildNotificationData.
 * Smart replies are fetched only for pushes whose category buttons include REPLY and whose reply
 * is not already selected. The command runs on the "DATABASE" single command executor.
 */
package ru.pelraro.data.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.config.PushConfigurationType
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.push.Entity
import ru.pelraro.util.push.NewMailPush
import ru.pelraro.util.push.NotificationActionSupplier
import ru.pelraro.util.push.NotificationUpdater

class GetDataForPushesCommand(
    private val pushTypes: List<PushConfigurationType>,
    context: Context,
    params: Params
) :
    DatabaseCommandBase<GetDataForPushesCommand.Params, MailBoxFolder, Long>(
        context,
        MailBoxFolder::class.java,
        params
    ) {

    override fun execute(dao: Dao<MailBoxFolder, Long>): AsyncDbHandler.CommonResponse<MailBoxFolder, Long> {
        return AsyncDbHandler.CommonResponse<MailBoxFolder, Long>(
            buildNotificationData(
                params.pushes,
                loadMailBoxFolders(dao),
                buildSmartRepliesByMessageId()
            )
        )
    }

    /**
     * Selects folders by the pushes' folder ids, restricted to params.account.
     */
    private fun loadMailBoxFolders(dao: Dao<MailBoxFolder, Long>): List<MailBoxFolder> {
        return dao.queryBuilder().where()
            .`in`("_id", params.pushes.map { push -> push.folderId }).and()
            .eq("account", params.account).query()
    }

    /**
     * Messages without SmartReply rows are absent from the resulting map, not mapped to an empty
     * list.
     */
    private fun buildSmartRepliesByMessageId(): Map<String, List<SmartReply>> {
        return getDao<SmartReply, Any>(SmartReply::class.java).run {
            queryBuilder().apply {
                where()
                    .eq("account", params.account)
                    .and()
                    .`in`(
                        "message_id",
                        params.pushes.filter { needSmartReplyForPush(it) }
                            .filter { !it.isReplySelected }
                            .map { it.messageId }
                    )
            }
        }.query().groupBy({ it.messageId }, { it })
    }

    /**
     * Gets the buttons that NotificationActionSupplier gives for the push's mail category under
     * pushTypes, reading each type's buttons through the lambda.
     */
    private fun needSmartReplyForPush(it: NewMailPush) = NotificationActionSupplier.getButtons(
        it.mailCategory,
        pushTypes
    ) { it.buttons }.contains(NotificationUpdater.PushAction.REPLY)

    private fun buildNotificationData(
        pushes: List<NewMailPush>,
        folders: List<MailBoxFolder>,
        smartRepliesByMessageId: Map<String, List<SmartReply>>
    ): List<Entity.NotificationData> {
        // The flag is true only if the message has at least one reply and its content row has
        // isSmartReplyStage set. A message missing from the map or lacking a content row gives
        // false, and each push with replies costs one extra query.
        return pushes.map { push ->
            Entity.NotificationData(
                findFolderForPush(push, folders),
                push,
                smartRepliesByMessageId[push.messageId] ?: emptyList(),
                push.messageId.let { messageId ->
                    smartRepliesByMessageId[messageId]?.let { smartReplies ->
                        smartReplies.isNotEmpty() && hasSmartReplyStage(messageId)
                    }
                } ?: false,
                push.mailCategory
            )
        }
    }

    private fun hasSmartReplyStage(messageId: String) = getDao<MailMessageContent, Any>(MailMessageContent::class.java)
        .queryBuilder().where().eq("account", params.account)
        .and().eq("_id", messageId)
        .queryForFirst()?.isSmartReplyStage ?: false

    /**
     * Matches both account name and folder id, and returns null when no loaded folder fits.
     */
    private fun findFolderForPush(push: NewMailPush, folders: List<MailBoxFolder>) =
        folders.find { folder ->
            (folder.accountName == push.profileId && folder.id == push.folderId)
        }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor =
        executorSelector.getSingleCommandExecutor("DATABASE")

    /**
     * account scopes all three queries.
     */
    data class Params(val pushes: List<NewMailPush>, val account: String)

}
