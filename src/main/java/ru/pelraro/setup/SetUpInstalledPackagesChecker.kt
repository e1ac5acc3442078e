/*
 * Waits for the current configuration to finish loading, then schedules a SendInstalledPackagesJob
 * with the configured package checker items. Nothing happens at setUp itself beyond registering
 * the listener.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.logic.sync.SendInstalledPackagesJob
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.utils.Locator

class SetUpInstalledPackagesChecker : SetUp {
    override fun setUp(app: MailApplication) {
        Locator.from(app).locate(InitConfigurationRepoManager::class.java)
                .addListener(object : InitConfigurationRepoManager.LoadActualConfigurationListener {
                    override fun onLoaded() {
                        // Configuration is read only here, after loading, so the items reflect the
                        // loaded configuration.
                        val configuration = ConfigurationRepository.from(app).configuration
                        val packageCheckerItems = configuration.packageCheckerItems
                        // An empty item list schedules nothing.
                        if (packageCheckerItems.isNotEmpty()) {
                            // Requires network and replaces any pending instance, so each
                            // configuration load leaves at most one queued job.
                            Locator.from(app.applicationContext).locate<JobDispatcher>(JobDispatcher::class.java)
                                    .schedule(JobParams.Builder(SendInstalledPackagesJob(packageCheckerItems))
                                            .setNetworkRequired()
                                            .setShouldReplaceCurrent()
                                            .build())
                        }
                    }
                })
    }
}
