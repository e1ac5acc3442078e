/*
 * Reads configuration by returning a command that loads it, built from the network storage
 * parameters given at construction.
 */
package ru.pelraro.config.storage

import android.content.Context
import ru.pelraro.config.ConfigStorageFactory
import ru.pelraro.config.LoadConfigurationCommandGroup
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup

class NetworkConfigurationStorageImpl(private val context: Context,
                                      private val params: ConfigStorageFactory.NetworkStorageParams) : ConfigurationStorage {
    override fun readConfiguration(): Command<*, Any> = createCommandGroup()

    fun createCommandGroup(): CommandGroup {
        // Copies six fields of the storage parameters into the group's own Params in this order,
        // and each call, including every readConfiguration call, creates a new group.
        return LoadConfigurationCommandGroup(context, LoadConfigurationCommandGroup.Params(
                params.configOutdatingCheckers,
                params.segments,
                params.behaviorName,
                params.currentOmicronConfigVersion,
                params.currentOmicronConfigHash,
                params.currentOmicronSegment))
    }
}
