/*
 * Checks which configured packages are installed, on the IPC executor, and stores "true" or
 * "false" under each item's name before logging them all as one analytics event. Results collect
 * in an instance map that packageStates exposes, so it is only filled after execution.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.utils.safeutils.PackageManagerUtil

class CheckInstalledPackagesCommand(val context: Context, packages: List<Configuration.PackageCheckerItem>) : Command<List<Configuration.PackageCheckerItem>, CommandStatus<*>?>(packages) {

    private val results = HashMap<String, String>()

    val packageStates: Map<String, String>
        get() = results

    override fun onExecute(executor: ExecutorSelector) = checkPackages(executor)

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleCommandExecutor("IPC")
    }

    protected fun checkPackages(executor: ExecutorSelector?): CommandStatus<*>? {
        val requestInitiator = PackageManagerUtil.createRequestInitiator(context)
        params.forEach {
            // Items that share a name overwrite each other, and the last one wins. The Boolean
            // result is stored as its string form.
            results[it.name] = (requestInitiator.isPackageInstalled(it.packageName, 0).withDefault(false).call() as Boolean).toString()
        }
        logResults()
        return CommandStatus.OK<Any>()
    }

    @Analytics
    fun logResults() {
        // The states are copied into a new map before they are passed to the event logger.
        val resultsToLog = LinkedHashMap<String, String>()
        resultsToLog.putAll(packageStates)
        // With a DummyContext nothing is sent, although the results are still kept.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Installed_Applications_Result", resultsToLog)
        }
    }
}
