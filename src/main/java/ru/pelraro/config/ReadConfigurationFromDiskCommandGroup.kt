/*
 * Reads several configuration files from disk, one child read command per requested configuration
 * type, and merges their raw results into a single LoadConfigurationResult. The constructor
 * resolves each type's file path, records the path against the type and queues a command; when the
 * group completes, each command's path parameter is looked up to recover which type it loaded.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.config.dto.DTORawConfiguration
import ru.pelraro.mailbox.cmd.BaseSimultaneousCommandGroup
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.util.DirectoryRepository
import java.util.Arrays

class ReadConfigurationFromDiskCommandGroup @JvmOverloads constructor(context: Context, typesToLoad: List<ConfigurationType> = Arrays.asList(ConfigurationType.SETTINGS, ConfigurationType.RB, ConfigurationType.OMICRON)) : BaseSimultaneousCommandGroup() {

    /**
     * Maps each resolved file path back to its type, because the child commands carry only the
     * path.
     */
    private val typeByPath: MutableMap<String, ConfigurationType> = HashMap(3)

    init {
        typesToLoad.forEach {
            val path = resolveConfigPath(context, it)
            typeByPath[path] = it
            addCommand(ReadConfigurationFromDiskCommand(context, path))
        }
    }

    override fun onExecutionComplete(commandsResults: Map<Command<*, *>, ResultHolder>): LoadConfigurationResult {
        val result = LoadConfigurationResult()
        // The command is cast, not checked, since the init block adds only
        // ReadConfigurationFromDiskCommand instances.
        commandsResults.forEach { (command, resultHolder) ->
            val configPath = (command as ReadConfigurationFromDiskCommand).params
            val configurationType = typeByPath[configPath]
            // Any result that is not a DTORawConfiguration is skipped, so that type is simply
            // absent from the returned result.
            if (resultHolder.result is DTORawConfiguration) {
                val rawConfiguration: DTORawConfiguration = resultHolder.result as DTORawConfiguration
                result.addResult(configurationType, rawConfiguration)
            }
        }
        return result
    }

    private fun resolveConfigPath(context: Context, configurationType: ConfigurationType): String =
        DirectoryRepository.from(context).getFileName(configurationType.fileName)
}
