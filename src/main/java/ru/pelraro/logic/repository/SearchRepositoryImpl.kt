/*
 * Search variant of the generic repository: it inherits entity loading and first-page header
 * loading and replaces only the range load. The range load checks access by profile alone and
 * builds a wrapped sync command and a database command. It runs them as a simultaneous group with
 * per-command result routing instead of GetMoreCmd.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd
import ru.pelraro.data.entities.MailboxSearch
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

class SearchRepositoryImpl<R>(
    context: Context,
    dataManager: CommonDataManager,
    accessChecker: LoadAccessChecker<MailboxSearch>,
    localRepository: MailEntityLocalRepository<MailboxSearch, R>,
    serverStrategy: NetworkLoadStrategy<MailboxSearch>,
    databaseStrategy: DatabaseLoadStrategy<MailboxSearch>
) : MailEntityRepositoryImpl<MailboxSearch, R>(context, dataManager, accessChecker, localRepository, serverStrategy, databaseStrategy) {

    @Throws(AccessibilityException::class)
    override fun loadHeadersRange(accessHolder: AccessCallBackHolder, queryParam: MailboxSearch, initiator: RequestInitiator, from: Int, count: Int, callback: DataManager.Callback<DataManager.HeaderEventListener>) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile
        // Uses the profile-only checkAccess overload, so the search query itself is never passed
        // to the checker.
        accessChecker.checkAccess(accessHolder, profile)
        // A count of 0 or less falls back to 60, so from=40 with count=0 loads with from=40 and
        // limit=60.
        val limit = if (count > 0) count else 60
        val params = LoadMailsParams(mailboxContext, queryParam, from, limit)
        val syncCommand = SimpleDependentStatusCmd(context, mailboxContext,
                serverStrategy.buildSyncCommand(params, initiator, false))
        val localCommand = databaseStrategy.createCommand(params)
        val commandGroup = AuthorizedSimultaneousCommandGroup(localCommand, syncCommand)
        val callbackWrapper = CompositeLoadEntitiesCallback(dataManager, callback)
        val authorizedCallback = DefaultDataManagerImpl.OnAuthCommandCompletedWithListener(accessHolder, profile, dataManager, callbackWrapper)
        // forceSync false is forwarded to onLoadResult when the sync command completes, and
        // cancelling the group drops every result.
        val commandCallback = createCommandCallback(commandGroup, localCommand, syncCommand, params, false)
        dataManager.executeCommandGroup(commandGroup, authorizedCallback, commandCallback)
    }
}
