/*
 * Schedulable job that runs CheckInstalledPackagesCommand over the package items it was given.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

class SendInstalledPackagesJob(
        private val packages: List<Configuration.PackageCheckerItem>)
    : Job("SendInstalledPackages") {

    override fun hashCode() = name.hashCode()

    /**
     * Any two instances are equal whatever their package lists, which matches hashCode using only
     * the fixed name.
     */
    override fun equals(other: Any?) = this === other || other is SendInstalledPackagesJob

    override fun createCommand(context: Context): Command<*, CommandStatus<*>> = CheckInstalledPackagesCommand(context, packages) as Command<*, CommandStatus<*>>

}
