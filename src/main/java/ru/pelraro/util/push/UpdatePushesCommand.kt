/*
 * For one profile, this command group resolves notification data for the deleted pushes, then
 * loads the stored pushes and resolves their data. Finally it sets aside pushes whose folder is
 * not known locally and schedules a folder sync for them. Each step is added from the previous
 * step's callback, so the steps run strictly in sequence. deletedEntities is assigned before
 * pushes, and every path assigns pushes before setResult is called. The init block starts the
 * chain at construction.
 */
package ru.pelraro.util.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.config.PushConfigurationType
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.GetDataForPushesCommand
import ru.pelraro.data.cmd.database.GetPushDbCommandInProfile
import ru.pelraro.data.cmd.database.PushDbCommandBase
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.cmd.CallbackCommandGroup
import ru.pelraro.logic.cmd.SelectRequestExecutor
import ru.pelraro.logic.sync.PushFolderSyncJob
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.utils.Locator

class UpdatePushesCommand(
    private val pushTypes: List<PushConfigurationType>,
    private val context: Context,
    private val profile: String,
    deletedPushes: List<NewMailPush>
) : CallbackCommandGroup() {

    /**
     * Lets the job scheduling run on the main looper's thread, whichever thread the final callback
     * runs on.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Starts the chain during construction. deletedPushes is used only here and is not stored.
     */
    init {
        startGroupingPushesToRemove(deletedPushes)
    }

    /**
     * lateinit, so reading it before the first callback has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deletedEntities: List<Entity.NotificationData>
        private set
    /**
     * First set to all resolved entries, then narrowed in refreshPushInFolders to entries whose
     * folder is known.
     */
    lateinit var pushes: List<Entity.NotificationData>
        private set

    private fun startGroupingPushesToRemove(pushesToRemove: List<NewMailPush>) {
        addCommand(
            GetDataForPushesCommand(pushTypes, context, GetDataForPushesCommand.Params(pushesToRemove, profile)),
            object : Callback<GetDataForPushesCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Long>> {
                override fun onCommandComplete(host: Host?, cmd: GetDataForPushesCommand?, result: AsyncDbHandler.CommonResponse<MailBoxFolder, Long>?) {
                    // A null result or a payload that is not a List gives an empty list. The
                    // element type is not checked by the cast.
                    deletedEntities = result?.payload as? List<Entity.NotificationData> ?: emptyList()
                    loadActualPushesFromDb()
                }
            }
        )
    }

    private fun loadActualPushesFromDb() {
        addCommand(
            GetPushDbCommandInProfile(context, PushDbCommandBase.Params(profile), SelectRequestExecutor()),
            object : Callback<GetPushDbCommandInProfile<QueryBuilder<NewMailPush, String>>, AsyncDbHandler.CommonResponse<NewMailPush, String>> {
                override fun onCommandComplete(host: Host?, cmd: GetPushDbCommandInProfile<QueryBuilder<NewMailPush, String>>?, result: AsyncDbHandler.CommonResponse<NewMailPush, String>?) {
                    // When items is null, the second data lookup is skipped, pushes becomes empty
                    // and the group finishes at once. An empty list still goes through the lookup.
                    result?.items?.let {
                        startGroupingActualPushes(it)
                    } ?: run {
                        pushes = emptyList()
                        refreshPushInFolders()
                    }
                }
            }
        )
    }

    private fun startGroupingActualPushes(pushesToGetInfo: List<NewMailPush>) {
        addCommand(
            GetDataForPushesCommand(pushTypes, context, GetDataForPushesCommand.Params(pushesToGetInfo, profile)),
            object : Callback<GetDataForPushesCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Long>> {
                override fun onCommandComplete(host: Host?, cmd: GetDataForPushesCommand?, result: AsyncDbHandler.CommonResponse<MailBoxFolder, Long>?) {
                    pushes = result?.payload as? List<Entity.NotificationData> ?: emptyList()
                    refreshPushInFolders()
                }
            }
        )
    }

    /**
     * Example: with three entries, one of which has a folder, pushes keeps that one entry and the
     * other two become sync entries.
     */
    private fun refreshPushInFolders() {
        // Pushes whose folder is not known locally need a folder sync
        val foldersForSync = pushes.filter {it.folder == null }
            .map { PushFolderSyncJob.SyncEntry(it.push.folderId, it.push.profileId) }
            .toSet()

        pushes = pushes.filter { it.folder != null }

        // No job is scheduled when every push already has a known folder.
        if (foldersForSync.isNotEmpty()) {
            mainThreadHandler.post {
                Locator.from(context).locate(JobDispatcher::class.java)
                    .schedule(
                        JobParams.Builder(
                            PushFolderSyncJob(foldersForSync)
                        ).setUrgent().setNetworkRequired().setDataManagerRequired().build()
                    )
            }
        }
        // Reports OK even when a sync was scheduled, because the sync runs as a separate job that
        // this group does not wait for.
        setResult(CommandStatus.OK<Any>())
    }
}
