/*
 * Loads configuration as a chain of commands. A computation step first builds request parameters.
 * Network requests are then queued only for the types whose checker reports outdated, plus a read
 * of the settings file from disk. Each finished command passes through onExecuteCommand, which
 * either queues the next steps or merges returned data into one shared LoadConfigurationResult and
 * publishes it again. Omicron data is taken only when OK and not "not modified", RB data whenever
 * OK, and disk data whenever it is non-null.
 */
package ru.pelraro.config

import android.content.Context
import org.json.JSONException
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.config.dto.DTORawConfiguration
import ru.pelraro.data.cmd.server.OmicronConfigurationRequest
import ru.pelraro.data.cmd.server.OmicronParams
import ru.pelraro.data.cmd.server.RbParams
import ru.pelraro.data.cmd.server.RequestConfigurationCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.util.DirectoryRepository

internal class LoadConfigurationCommandGroup(
    private val context: Context, private val params: LoadConfigurationCommandGroup.Params
) : CommandGroup() {

    /**
     * One instance lives for the whole group, so each type's data accumulates in it instead of
     * replacing earlier data.
     */
    private val result = LoadConfigurationResult()

    init {
        addCommand(CreateParamsCommand(context, params))
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        // The command runs first; its status picks the branch below and is returned unchanged.
        val status = super.onExecuteCommand(command, selector)
        if (command is CreateParamsCommand && status is CreateParamsCommand.ResultParamsData) {
            // Map entries for types other than OMICRON and RB add nothing. isOutdated is called
            // only after the type matches.
            params.configOutdatingCheckers.forEach { (configType, checker) ->
                when {
                    configType == ConfigurationType.OMICRON && checker.isOutdated() -> {
                        addCommand(OmicronConfigurationRequest(context, status.omicronParams))
                    }
                    configType == ConfigurationType.RB && checker.isOutdated() -> {
                        addCommand(RequestConfigurationCommand(context, status.rbParams))
                    }
                }
            }
            // The disk read is queued whether or not any network request was added.
            addCommand(createReadConfigurationCommand())
        } else if (command is OmicronConfigurationRequest
            && ServerCommandBase.statusOK(status)
            && !ServerCommandBase.statusNotModified(status)
        ) {
            // The cast exposes data and throws ClassCastException if the status is not a
            // CommandStatus.OK.
            status as CommandStatus.OK<*>
            result.addResult(ConfigurationType.OMICRON, status.data as DTORawConfiguration)
            setResult(result)
        } else if (command is RequestConfigurationCommand && ServerCommandBase.statusOK(status)) {
            status as CommandStatus.OK<*>
            result.addResult(ConfigurationType.RB, status.data as DTORawConfiguration)
            setResult(result)
        } else if (command is ReadConfigurationFromDiskCommand) {
            // A null disk result leaves both the shared result and the group output unchanged.
            command.result?.let {
                result.addResult(ConfigurationType.SETTINGS, it)
                setResult(result)
            }
        }

        return status
    }

    private fun createReadConfigurationCommand(): Command<*, *> {
        // The file name comes from the SETTINGS type and is resolved through the directory
        // repository for this context.
        val path = DirectoryRepository.from(context).getFileName(ConfigurationType.SETTINGS.fileName)
        return ReadConfigurationFromDiskCommand(context, path)
    }

    /**
     * Same fields as ConfigStorageFactory.NetworkStorageParams, except that segments is a
     * read-only List here.
     */
    data class Params(
        val configOutdatingCheckers: Map<ConfigurationType, ConfigurationOutdatingChecker>,
        val segments: List<String>,
        val behaviorName: String,
        val currentOmicronConfigVersion: String?,
        val currentOmicronConfigHash: String?,
        val currentOmicronSegment: String?
    )

    /**
     * Builds both request parameter sets; its ResultParamsData is what makes the group queue the
     * network and disk commands.
     */
    internal class CreateParamsCommand(
        private val mContext: Context,
        params: Params
    ) : Command<Params, CreateParamsCommand.ResultParamsData>(params) {

        override fun onExecute(selector: ExecutorSelector): ResultParamsData = buildResultParams(selector)

        /**
         * Runs on the executor named "COMPUTATION" rather than the default chosen for the command.
         */
        override fun selectCodeExecutor(selector: ExecutorSelector): CommandExecutor =
            selector.getSingleCommandExecutor("COMPUTATION")

        protected fun buildResultParams(selector: ExecutorSelector): ResultParamsData {
            val p = params
            val omicronParams = OmicronParams.Default.from(mContext, p.segments, p.behaviorName,
                p.currentOmicronConfigVersion, p.currentOmicronConfigHash, p.currentOmicronSegment)
            // RB parameters take a fixed slot string and nothing from Params.
            val rbParams = RbParams.Default.fromSlot(mContext, "10457")
            return ResultParamsData(omicronParams, rbParams)
        }
        data class ResultParamsData(val omicronParams: OmicronParams, val rbParams: RbParams)
    }
}
