/*
 * Decides at startup whether the offline bonus data is stale and, if so, schedules a BonusSyncJob
 * through the JobDispatcher. Staleness needs offline bonuses enabled and terms accepted, then
 * compares whole days since the last sync with a day threshold from BonusManager.
 */
package ru.pelraro.setup

import android.content.Context
import java.util.concurrent.TimeUnit
import ru.pelraro.MailApplication
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.sync.bonus.BonusSyncJob
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "SetUpBonusOffline")
class SetUpBonusOfflineJob : SetUp {
    companion object {
        private val log = Log.getLog(SetUpBonusOfflineJob::class.java)
    }

    override fun setUp(app: MailApplication) {
        log.d("Checking if bonuses require synchronization...")
        val context: Context = app
        if (isRefreshDue(context)) {
            log.d("Bonuses will be refreshed soon!")
            // The job waits for network and the data manager and replaces any already-scheduled
            // instance, so repeated launches do not queue duplicates.
            Locator.from(context).locate<JobDispatcher>(JobDispatcher::class.java)
                    .schedule(JobParams.Builder(BonusSyncJob())
                            .setNetworkRequired()
                            .setDataManagerRequired()
                            .setShouldReplaceCurrent()
                            .build())
        } else {
            log.d("There is no need to refresh bonuses")
        }
    }

    private fun isRefreshDue(context: Context): Boolean {
        val manager = BonusManager.locate(context)
        // Either flag false stops the check before any time is read.
        if (!manager.isBonusOfflineEnabled() || !manager.isTermsAccepted()) {
            log.d("Bonuses are disabled or have not been used yet")
            return false
        }
        val diff = System.currentTimeMillis() - manager.getLastSyncTime(context)
        log.d("Current diff in milliseconds: $diff")
        // toDays truncates: 3 days 5 hours since the last sync gives 3, so a threshold of 3 is due
        // and 4 is not.
        return TimeUnit.MILLISECONDS.toDays(diff) >= manager.getBonusBuildNumber(context)
    }
}
