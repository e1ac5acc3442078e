/*
 * Requests the account's aliases from the server for the given login and folder state. When the
 * response is OK, it adds a database command that stores the received list under that login. The
 * request is added at construction. The save step is added from onExecuteCommand only after the
 * request's result has been checked, so it comes after the request in the group.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.database.UpdateAliasesInDb
import ru.pelraro.data.cmd.server.RequestAliasesCommand
import ru.pelraro.data.entities.Alias
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.DependentStatusCmd
import ru.pelraro.serverapi.FolderState
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "AliasesLoader", logLevel = Level.D)
internal class AliasesLoader(context: Context, login: String, folderState: FolderState) :
        DependentStatusCmd<List<Alias>>(context, RequestAliasesCommand::class.java, login, folderState) {

    companion object {
        private val LOG = Log.getLog(AliasesLoader::class.java)
    }

    init {
        addCommand(RequestAliasesCommand(context, ServerCommandEmailParams(login, folderState)))
    }

    override fun <T> onExecuteCommand(cmd: Command<*, T>, selector: ExecutorSelector): T? {
        val response = super.onExecuteCommand(cmd, selector)
        if ((cmd is RequestAliasesCommand) && ServerCommandBase.statusOK(response)) {
            LOG.d("Requesting aliases OK, saving it to database...")
            val aliases = (response as CommandStatus.OK<*>).data as List<Alias>
            // An empty list still leads to the database update, so the stored aliases for this
            // login are replaced by nothing rather than kept.
            if (aliases.isEmpty()) {
                LOG.d("Result list is empty so aliases will be cleared for ${login}")
            }
            addCommand(UpdateAliasesInDb(context, UpdateAliasesInDb.Params(login!!, aliases)))
        }
        return response
    }
}
