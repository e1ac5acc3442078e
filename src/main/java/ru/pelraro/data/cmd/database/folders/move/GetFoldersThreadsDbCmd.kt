/*
 * For each given folder, collects the ids of mail threads that are listed in that folder and
 * belong to the current profile's login, and returns them as a map from folder id to thread ids.
 * execute walks the params and calls loadThreadIds for each folder. That method runs the query
 * from buildThreadRepresentationQuery. The query filters thread representations by folder and
 * keeps only those whose thread appears in buildThreadSubQuery's list of account threads.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailboxContext

class GetFoldersThreadsDbCmd(
        context: Context,
        params: List<FolderInfo>,
        private val mailboxContext: MailboxContext
) : DatabaseCommandBase<List<FolderInfo>, MailMessage, String>(context, MailMessage::class.java, params) {

    override fun execute(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        // If two FolderInfo entries share a folderId, toMap keeps only one key, and both would map
        // to the same ids because the query depends only on folderId.
        val map = params.map { it.folderId to loadThreadIds(it.folderId) }.toMap()

        return AsyncDbHandler.CommonResponse(map)
    }

    private fun loadThreadIds(folderId: Long): List<String> {
        // A folder with no matching representations yields an empty list rather than being left
        // out of the map.
        return buildThreadRepresentationQuery(folderId).iterator().asSequence().map { it.mailThreadId }.toList()

    }

    private fun buildThreadRepresentationQuery(folderId: Long): QueryBuilder<MailThreadRepresentation, Int> {
        val threadsQuery = getDao<MailThreadRepresentation, Int>(MailThreadRepresentation::class.java).queryBuilder()
        // The subquery selects only the thread "id" column, so the IN clause compares mail_thread
        // against ids of this account's threads.
        threadsQuery.where().eq("folder_id", folderId)
                .and().`in`("mail_thread", buildThreadSubQuery().selectColumns("id"))

        return threadsQuery
    }

    private fun buildThreadSubQuery(): QueryBuilder<MailThread, String> {
        val threadsQuery = getDao<MailThread, String>(MailThread::class.java).queryBuilder()
        threadsQuery.where().eq("account", mailboxContext.profile.login)

        return threadsQuery
    }

}
