/*
 * Forwards events, suffixed with _Beta, to whichever logger the beta-state check selects,
 * buffering them in an EventLoggerCache until the check answers. For a beta build the cache is
 * passed to a command along with a new MyTrackerEventLogger; otherwise events go to a dummy logger
 * and this logger removes itself from its parent.
 */
package ru.pelraro.util.analytics.logger

import android.app.Application
import android.content.Context
import ru.pelraro.analytics.DummyEventLogger
import ru.pelraro.analytics.EventLogger
import ru.pelraro.analytics.StubRadarEventLogger
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.SendLogsFromEventLoggerCacheCommand
import ru.pelraro.logic.betastate.BetaStateKeeper
import ru.pelraro.utils.Locator

class MyTrackerBetaEventLogger(context: Context, private var parent: EventLoggerImpl?) : StubRadarEventLogger() {


    /**
     * Volatile so threads calling logEvent see the swap made in the check's callback.
     */
    @Volatile private var logger : EventLogger = EventLoggerCache()
    init {
        Locator.from(context).locate(BetaStateKeeper::class.java).checkBetaVersion { isBeta ->
            if (isBeta) {
                switchToMyTrackerLogger(context)

            } else {
                detachFromParent()
            }
        }
    }

    /**
     * Both swap methods cast logger to EventLoggerCache, so only one of them may run, and only
     * once.
     */
    private fun switchToMyTrackerLogger(context: Context) {
        (logger as EventLoggerCache).let { loggerCache ->
            logger = MyTrackerEventLogger(context.applicationContext as Application)
            SendLogsFromEventLoggerCacheCommand(logger, loggerCache).execute(Locator.locate(context, RequestArbiter::class.java))
        }
    }

    private fun detachFromParent() {
        (logger as EventLoggerCache).let {
            // The logger is replaced before the cache is cleared, so later events go to the dummy
            // and not into the cache.
            logger = DummyEventLogger()
            it.clear()
            parent?.removeLogger(this@MyTrackerBetaEventLogger)
            parent = null
        }
    }

    override fun logEvent(eventName: String, params: MutableMap<String, String>) {
        logger.logEvent("${eventName}_Beta", params)
    }

    override fun startSession(context: Context) {
        logger.startSession(context)
    }

    override fun endSession(context: Context) {
        logger.endSession(context)
    }
}
