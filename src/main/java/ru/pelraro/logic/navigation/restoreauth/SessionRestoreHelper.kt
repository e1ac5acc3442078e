/*
 * Schedules a delayed job that brings the user back to an unfinished login, limited by the
 * restore-auth flow config and by a usage counter in default shared preferences. scheduleRestore
 * checks the config and counter, works out the delay, logs an analytics event and then hands a
 * ReturnJob to the JobDispatcher. cancelRestoreJob removes that job by its name.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import android.preference.PreferenceManager
import java.util.Date
import java.util.TimeZone
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.utils.Locator

@LogConfig(logTag = "SessionRestoreHelper", logLevel = Level.D)
class SessionRestoreHelper(private val context: Context) {

    private val log = Log.getLog(SessionRestoreHelper::class.java)
    private val flowConfig = ConfigurationRepository.from(context).configuration.restoreAuthFlowConfig
    /**
     * Read fresh from preferences on every access, and 0 when it was never written.
     */
    private val usageCount: Int
        get() = PreferenceManager.getDefaultSharedPreferences(context).getInt(USAGE_LIMIT, 0)

    /**
     * scheduleRestore never calls this, so the limit only moves when a caller increments it; apply
     * writes the value asynchronously.
     */
    fun incrementUsageCount() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(USAGE_LIMIT, usageCount.inc())
                .apply()
    }

    fun scheduleRestore(returnParams: ReturnParams) {
        // With retryCount 3, a stored count of 3 stops scheduling, and nothing is scheduled while
        // showSkip is off.
        if (!flowConfig.showSkip || usageCount >= flowConfig.retryCount) {
            return
        }
        val dispatcher = Locator.from(context).locate(JobDispatcher::class.java)
        val delayResolver = DelayResolver(TimeZone.getDefault(), flowConfig)
        // A delay in seconds from now in the default time zone; null means the config gave no
        // usable delay, so nothing is tracked or scheduled.
        val delay = delayResolver.resolveDelay(Date())
        if(delay == null) {
            log.e("Bad config state")
            return
        } else {
            // The event is logged before the job is built, with the delay put into a 30-minute
            // bucket label.
            trackRestoreScheduled(context,TimeDelayEvaluator().format(delay),
                ReturnParams.resolveName(returnParams), ReturnParams.resolveIsRestore(returnParams),
                ReturnParams.resolveHasAccounts(returnParams))
        }

        // The job holds the time it was created and the params to restore.
        val job = ReturnJob(System.currentTimeMillis(), returnParams)

        // Asks the dispatcher to replace any job of the same kind that is still pending rather
        // than add a second one.
        val jobParams = JobParams.Builder(job).setDelayInSeconds(delay).setShouldReplaceCurrent().build()
        log.d("Delay = $delay")
        dispatcher.schedule(jobParams)
    }

    @Analytics
    private fun trackRestoreScheduled(context: Context,
                                      @Analytics.Param
                                      timeTillNotify: String?,
                                      @Analytics.Param
                                      restoreType : String?,
                                      @Analytics.Param
                                      isRestore : String?,
                                      @Analytics.Param
                                      hasActiveAccounts : String?){
        val map = linkedMapOf(
            TIME_TILL_NOTIFY to timeTillNotify.toString(),
            RESTORE_TYPE to restoreType.toString(),
            IS_RESTORE_PARAM to isRestore.toString(),
            HAS_ACTIVE_ACC to hasActiveAccounts.toString())
        // Skipped for DummyContext, so no event reaches the analytics logger there.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent(RESTORE_SCHEDULED, map)
        }
    }

    internal fun cancelRestoreJob() {
        Locator.from(context).locate(JobDispatcher::class.java)
                .cancel(ReturnJob.jobName)
    }

    companion object {
        const val RESTORE_SCHEDULED = "RestoreScheduled_Action"
        const val RESTORE_TYPE = "RestoreType"
        const val IS_RESTORE_PARAM = "IsRestore"
        const val TIME_TILL_NOTIFY = "TimeTillNotify"
        const val HAS_ACTIVE_ACC = "HasActiveAcc"
        const val USAGE_LIMIT = "usage_limit"
    }
}
