/*
 * Guards each load with the access checker against the current mailbox profile. It then either
 * delegates to the local repository or runs a database command and a network sync command through
 * the data manager. The first page runs both commands as a simultaneous group, and
 * createCommandCallback routes each result back to its strategy. Later ranges run both commands
 * inside GetMoreCmd. The caller's header callback is wrapped in CompositeLoadEntitiesCallback and
 * then in an authorization-aware listener.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.GetMoreCmd
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.CompositeLoadEntitiesCallback
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.repository.local.MailEntityLocalRepository
import ru.pelraro.logic.repository.strategy.access.LoadAccessChecker
import ru.pelraro.logic.repository.strategy.database.DatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.network.NetworkLoadStrategy
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.SingleCommandCallback

open class MailEntityRepositoryImpl<ID, R>(
    val context: Context,
    val dataManager: CommonDataManager,
    val accessChecker: LoadAccessChecker<ID>,
    private val localRepository: MailEntityLocalRepository<ID, R>,
    val serverStrategy: NetworkLoadStrategy<ID>,
    val databaseStrategy: DatabaseLoadStrategy<ID>
) : MailEntityRepository<ID, R> {

    override fun getProjection(): Array<String> {
        return databaseStrategy.getContentTypes()
    }

    @Throws(AccessibilityException::class)
    override fun loadEntities(accessHolder: AccessCallBackHolder, id: ID, needSync: Boolean, limit: Int, listener: LoadEntitiesListener<R>) {
        val mailboxContext = dataManager.mailboxContext
        // Access is checked before the local load, so if checkAccess throws
        // AccessibilityException, this method never calls the listener.
        accessChecker.checkAccess(accessHolder, mailboxContext.profile, id)
        localRepository.load(accessHolder, id, needSync, limit, listener)
    }

    @Throws(AccessibilityException::class)
    override fun loadHeaders(accessHolder: AccessCallBackHolder, id: ID, initiator: RequestInitiator, loadDelay: Int, callback: DataManager.Callback<DataManager.HeaderEventListener>) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile
        accessChecker.checkAccess(accessHolder, profile, id)
        // loadDelay doubles as the page size: 0 or a negative value gives 60, and 25 gives 25. The
        // page always starts at offset 0.
        val limit = if (loadDelay > 0) loadDelay else 60
        val params = LoadMailsParams<ID>(mailboxContext, id, 0, limit, isUserInitiated(initiator), hasNewEmails())
        // The sync command is wrapped here, and createCommandCallback compares and hands on this
        // wrapper rather than the inner command. The identity check there needs this exact
        // instance.
        val syncCommand = SimpleDependentStatusCmd(context, mailboxContext,
                serverStrategy.buildSyncCommand(params, initiator, true))
        val localCommand = databaseStrategy.createCommand(params)
        val commandGroup = AuthorizedSimultaneousCommandGroup(localCommand, syncCommand)
        val callbackWrapper = CompositeLoadEntitiesCallback(dataManager, callback)
        val authorizedCallback = DefaultDataManagerImpl.OnAuthCommandCompletedWithListener(accessHolder, profile, dataManager, callbackWrapper)
        val callback1 = createCommandCallback(commandGroup, localCommand, syncCommand, params, true)
        dataManager.executeCommandGroup(commandGroup, authorizedCallback, callback1)
    }

    /**
     * Builds the per-command listener used with executeCommandGroup. baseCommand is the group, and
     * once it is cancelled every later result is ignored.
     */
    protected fun createCommandCallback(baseCommand: Command<*, *>, localCommand: Command<*, *>, syncCommand: Command<*, *>, params: LoadMailsParams<ID>, forceSync: Boolean): SingleCommandCallback {
        return object : SingleCommandCallback {
            public override fun <T> onCommandComplete(command: Command<*, T>, result: T) {
                if (baseCommand.isCancelled || command.isCancelled) {
                    return
                }
                if (command === syncCommand) {
                    serverStrategy.onLoadResult(params, syncCommand, forceSync)
                } else if (command is DatabaseCommandBase<*, *, *>) {
                    // Database results reach handleResult only as a non-null CommonResponse
                    // without an exception. Failed or differently typed results are dropped
                    // silently.
                    val response = result as? AsyncDbHandler.CommonResponse<*, *>
                    if (response != null && !response.hasException()) {
                        databaseStrategy.handleResult(params, response)
                    }
                }
            }
        }
    }

    private fun hasNewEmails(): Boolean {
        // A null login becomes an empty string, so the lookup still runs. The folder comes from
        // dataManager.currentFolderId rather than from the id argument. The result is true only
        // when a meta thread exists with newEmailsCount of at least 1.
        val profile = dataManager.currentLogin ?: ""
        val metaThread: MetaThread? = dataManager.metaThreadManager.findThread(profile, dataManager.currentFolderId)
        return metaThread != null && metaThread.newEmailsCount > 0
    }

    @Throws(AccessibilityException::class)
    override fun loadHeadersRange(accessHolder: AccessCallBackHolder, id: ID, initiator: RequestInitiator, from: Int, count: Int, callback: DataManager.Callback<DataManager.HeaderEventListener>) {
        val mailboxContext = dataManager.mailboxContext
        val profile: MailboxProfile = mailboxContext.profile
        accessChecker.checkAccess(accessHolder, profile, id)
        // A count of 0 or less falls back to 60, so from=120 with count=0 builds params with
        // from=120 and limit=60.
        val limit = if (count > 0) count else 60
        val params = LoadMailsParams<ID>(mailboxContext, id, from, limit)
        val syncCommand = serverStrategy.buildSyncCommand(params, initiator, true)
        val localCommand = databaseStrategy.createCommand(params)
        // The sync command is not wrapped in SimpleDependentStatusCmd here. Both commands run
        // inside GetMoreCmd through executeCommand, so there is no per-command callback, and the
        // network strategy is notified from onCompleted instead.
        val cmd = GetMoreCmd(context, mailboxContext, localCommand, syncCommand)
        val callbackWrapper: CompositeLoadEntitiesCallback = object : CompositeLoadEntitiesCallback(dataManager, callback) {
            public override fun onCompleted(completedCommand: Command<*, *>) {
                // super runs first, so the caller's callback is notified before onLoadResult,
                // which receives forceSync false.
                super.onCompleted(completedCommand)
                serverStrategy.onLoadResult(params, syncCommand, false)
            }
        }
        val authorizedCallback = DefaultDataManagerImpl.OnAuthCommandCompletedWithListener(accessHolder, profile, dataManager, callbackWrapper)
        dataManager.executeCommand(cmd, authorizedCallback)
    }

    private fun isUserInitiated(initiator: RequestInitiator): Boolean {
        // Only STANDARD and MANUAL count as user-initiated; every other initiator value yields
        // false.
        return initiator === RequestInitiator.STANDARD || initiator === RequestInitiator.MANUAL
    }
}
