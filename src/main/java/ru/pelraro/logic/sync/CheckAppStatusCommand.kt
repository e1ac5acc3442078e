/*
 * Decides for each requested package whether it is installed and usable, or otherwise whether the
 * user can be sent to an app store. The parameter map pairs each package name with a flag saying a
 * launchable activity is already known. The work runs on the single IPC executor, and the result
 * map keeps the parameters' insertion order.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.utils.InstallationChecker
import ru.pelraro.utils.safeutils.PackageManagerUtil

class CheckAppStatusCommand(private val context: Context,
                            packageName: LinkedHashMap<String, Boolean>) : Command<LinkedHashMap<String, Boolean>, LinkedHashMap<String, AppAccessibility>>(packageName) {

    override fun onExecute(executor: ExecutorSelector) = checkAppStatuses(executor)
    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor = executorSelector.getSingleCommandExecutor("IPC")
    protected fun checkAppStatuses(executor: ExecutorSelector?): LinkedHashMap<String, AppAccessibility> {
        val requestInitiator = PackageManagerUtil.createRequestInitiator(context)
        val results = LinkedHashMap<String, AppAccessibility>()
        params.entries.forEach {
            results.put(it.key, checkApp(requestInitiator, it.key, it.value))
        }
        return results
    }

    private fun checkApp(requestInitiator: PackageManagerUtil.RequestInitiator, packageName: String, hasLaunchableActivity: Boolean): AppAccessibility {
        // The installed query falls back to false through withDefault.
        val packageResults = requestInitiator.isPackageInstalled(packageName, 0).withDefault(false).call() as Boolean
        // An installed package counts as APP_INSTALLED only if it is flagged launchable or the
        // package manager returns a launch intent for it. Otherwise it is handled like a missing
        // app.
        if (packageResults && (hasLaunchableActivity || requestInitiator.getLaunchIntent(packageName) != null)) {
            return AppAccessibility.APP_INSTALLED
        }
        // If the app is missing or cannot be launched, the answer depends only on whether either
        // store app is present.
        if (hasMarket()) {
            return AppAccessibility.GO_TO_MARKET
        }
        return AppAccessibility.NO_PLAY_MARKET
    }

    private fun hasMarket(): Boolean {
        return InstallationChecker.isGoogleMarketInstalled(context) || InstallationChecker.isPlayStoreInstalled(context)
    }
}
