/*
 * Once the configuration repository reports that the actual configuration has loaded, this runs
 * follow-up work. It schedules local push polling. It runs a forced-logout check for the active
 * profiles, but only when the configuration has a non-empty distributor URL. Then it asks the
 * DistributorStore for system properties. register stores the application context and subscribes
 * the listener, and onLoaded reads that context, so register must run first.
 */
package ru.pelraro.setup

import android.content.Context
import android.text.TextUtils
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.data.cmd.imap.CheckForceLogoutCmdGroup
import ru.pelraro.logic.cmd.ScheduleLocalPushPollingCmd
import ru.pelraro.logic.content.DistributorStore
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.utils.Locator

class SetUpPostAllSetUpersActions : SetUp {
    /**
     * Set in register before the listener is added, so it is initialised by the time onLoaded
     * reads it.
     */
    private lateinit var applicationContext: Context

    private val configurationListener = object : InitConfigurationRepoManager.LoadActualConfigurationListener {
        override fun onLoaded() {
            val configuration = ConfigurationRepository.getInstance(applicationContext).configuration
            val profileManager = CommonDataManager.getInstance(applicationContext)
            val arbiter = Locator.locate(applicationContext, RequestArbiter::class.java)
            // The cast also smart-casts arbiter to ExecutorSelector for the forced-logout command
            // below; if the located arbiter is not one, a ClassCastException stops the remaining
            // steps.
            ScheduleLocalPushPollingCmd(applicationContext, configuration).execute(arbiter as ExecutorSelector)
            if (!TextUtils.isEmpty(configuration.distributorUrl)) {
                CheckForceLogoutCmdGroup(applicationContext, profileManager.activeProfiles).execute(arbiter)
            }
            Locator.from(applicationContext).locate(DistributorStore::class.java).requestSystemProperties()
        }
    }

    override fun register(app: MailApplication) {
        applicationContext = app.applicationContext
        Locator.from(applicationContext).locate(InitConfigurationRepoManager::class.java)
                .addListener(configurationListener)
    }
}
