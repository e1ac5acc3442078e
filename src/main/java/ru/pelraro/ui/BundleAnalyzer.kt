/*
 * Builds an AnalyzeBundleCommand from an activity's Bundle and runs it through the request
 * arbiter. The constructor looks up the tech-stat configuration, a log name and the arbiter once
 * through Locator, so analyzeBundle can be called repeatedly without further lookups.
 */
package ru.pelraro.ui

import android.app.Activity
import android.os.Bundle
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Log
import ru.pelraro.utils.Locator

class BundleAnalyzer(private val activity: Activity) {

    private val techStatConfig: Configuration.TechStatConfig
    private val logName: String
    private val requestArbiter: RequestArbiter

    init {
        val config = Locator.from(activity).locate(ConfigurationRepository::class.java) as ConfigurationRepository
        techStatConfig = config.configuration.techStatConfig
        val name = Log.getLogName(activity.javaClass.name)
        // Falls back to the activity's full class name when Log.getLogName returns null.
        logName = if (name == null) activity.javaClass.name else name
        requestArbiter = Locator.locate(activity, RequestArbiter::class.java)
    }

    fun analyzeBundle(bundle: Bundle) {

        val params = AnalyzeBundleCommand.Params(logName, bundle, techStatConfig)
        // execute takes an ExecutorSelector, so the located RequestArbiter must also implement
        // that interface or this cast throws ClassCastException.
        AnalyzeBundleCommand(activity.applicationContext, params).execute(requestArbiter as ExecutorSelector)
    }

}
