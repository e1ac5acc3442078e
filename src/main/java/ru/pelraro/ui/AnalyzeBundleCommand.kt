/*
 * Measures the saved-state bundle of an activity and its fragments, and logs analytics events when
 * sizes reach thresholds from the tech-stat configuration. The command runs on the computation
 * executor, and executeBundleAnalysis chooses between a full pass and a fragments-only pass.
 * analyzeFragment returns a fragment's BundleSize and may also emit a fragment event, so the full
 * pass in analyzeBundle produces fragment events as well as the single activity event. Sizes leave
 * the class as bucket range strings, not raw numbers.
 */
package ru.pelraro.ui

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.FragmentBundle
import androidx.fragment.app.getFragmentsStateList
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.Analytics.Param
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.utils.BundleSize

class AnalyzeBundleCommand(
        private val context: Context,
        params: Params
) : Command<AnalyzeBundleCommand.Params, Void?>(params) {

    override fun onExecute(selector: ExecutorSelector): Void? {
        return executeBundleAnalysis(selector)
    }

    override fun selectCodeExecutor(selector: ExecutorSelector): CommandExecutor {
        return selector.getSingleCommandExecutor("COMPUTATION")
    }

    /**
     * A set sample rate takes precedence: the full pass already analyzes every fragment, so the
     * fragments-only branch runs only when no sample rate is set but a limit is. With neither set,
     * nothing is measured.
     */
    protected fun executeBundleAnalysis(selector: ExecutorSelector?): Void? {
        if (params.techStat.isSampleRateSet) {
            analyzeBundle(params.bundle)
        } else if (params.techStat.isLimitSet) {
            params.bundle.getFragmentsStateList().forEach { analyzeFragment(it) }
        }
        return null
    }

    private fun analyzeBundle(bundle: Bundle) {
        val keys = params.techStat.patterns
        val bundleSize = BundleSize.fromBundle(bundle, keys)
        val sizes = bundle.getFragmentsStateList().map { it to analyzeFragment(it) }
        val fragmentsBundleSizes = sizes.sumBy { (_, size) -> size.totalSize }
        // Null when the bundle holds no fragment states; the later defaults then report "none" and
        // the zero bucket.
        val largestFragmentSize = sizes.maxByOrNull { (_, size) -> size.totalSize }

        // The largest fragment counts as the largest contributor only when the fragments together
        // outweigh the activity's largest key. For example, fragments totalling 50000 against a
        // largest key of 20000 pick the fragment; otherwise the key and its size are used.
        val activityMax = largestFragmentSize
                ?.takeIf { fragmentsBundleSizes > bundleSize.largestSize }
                ?.let { it.first.readableName to it.second.totalSize }
                ?: bundleSize.largestKey to bundleSize.largestSize

        // The combined activity and fragment total is compared against sampleRate, and the
        // fragment count sent is capped at 99.
        if (isActivityThresholdReached(fragmentsBundleSizes + bundleSize.totalSize)) {
            sendActivityEvent(
                    context,
                    params.activityName,
                    (bundleSize.totalSize + fragmentsBundleSizes).bucket(),
                    activityMax.first,
                    activityMax.second.bucket(),
                    sizes.size.takeIf { it < 99 } ?: 99,
                    largestFragmentSize?.first?.readableName ?: "none",
                    largestFragmentSize?.second?.totalSize?.bucket() ?: 0.bucket()
            )
        }
    }

    private fun analyzeFragment(bundle: FragmentBundle): BundleSize {
        val fragmentBundle = bundle.bundle
        val bundleKeys = params.techStat.patterns
        val fragmentBundleSize = BundleSize.fromBundle(fragmentBundle,
                bundleKeys)

        // Fragment events use the separate limit threshold, whether or not the activity event
        // fires.
        if (isFragmentThresholdReached(fragmentBundleSize.totalSize)) {
            sendFragmentEvent(
                    context,
                    bundle.readableName,
                    params.activityName,
                    fragmentBundleSize.totalSize.bucket(),
                    fragmentBundleSize.largestKey,
                    fragmentBundleSize.largestSize.bucket()
            )
        }

        return fragmentBundleSize
    }

    private fun isActivityThresholdReached(totalActivityBundleSize: Int): Boolean {
        return totalActivityBundleSize >= params.techStat.sampleRate
    }

    private fun isFragmentThresholdReached(totalFragmentBundleSize: Int): Boolean {
        return totalFragmentBundleSize >= params.techStat.limit
    }

    @Analytics
    private fun sendFragmentEvent(context: Context,
                                  @Param("name") fragmentName: String,
                                  @Param("activity") activityName: String,
                                  @Param("size") bundleSize: String,
                                  @Param("maxKey") maxKey: String,
                                  @Param("maxSize") maxValue: String
    ) {
        // Keys match the @Param names, and the LinkedHashMap keeps them in insertion order.
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["name"] = fragmentName
        params["activity"] = activityName
        params["size"] = bundleSize
        params["maxKey"] = maxKey
        params["maxSize"] = maxValue
        // Nothing is logged for a DummyContext, though the map is still built.
        val e = context !is DummyContext
        if (e) {
            AnalyticsLogger.getEventLogger(context).logEvent("SaveFragmentBundle_Event", params)
        }
    }

    @Analytics
    private fun sendActivityEvent(context: Context,
                                  @Param("name") activityName: String,
                                  @Param("size") bundleSize: String,
                                  @Param("maxKey") maxKey: String,
                                  @Param("maxSize") maxValue: String,
                                  @Param("fragments") totalFragments: Int,
                                  @Param("maxFragment") maxFragment: String,
                                  @Param("maxFragmentSize") maxFragmentValue: String
    ) {
        val params: MutableMap<String, String?> = LinkedHashMap<String, String?>()
        params["name"] = activityName
        params["size"] = bundleSize
        params["maxKey"] = maxKey
        params["maxSize"] = maxValue
        params["fragments"] = totalFragments.toString()
        params["maxFragment"] = maxFragment
        params["maxFragmentSize"] = maxFragmentValue
        val e = context !is DummyContext
        if (e) {
            AnalyticsLogger.getEventLogger(context).logEvent("SaveActivityBundle_Event", params)
        }
    }

    @Keep
    private fun Int.bucket(): String {
        // Boundaries run unevenly from 0 to 75, then every 50 up to 1950, then every 250 up to
        // 9750.
        val buckets = sequenceOf(0, 10, 20, 30, 40, 50, 75) + (100 until 2000 step 50).asIterable() + (2000 until 10000 step 250).asIterable()
        val result = when {
            this < 0 -> {
                "WTF"
            }
            else -> {
                // Integer division by 1024 happens before lookup; for example, 30720 gives 30,
                // which falls in [30, 40]. Negative values get a fixed marker string instead.
                buckets.getRange(this / 1024)
            }
        }
        return result
    }

    private fun Sequence<Int>.getRange(value: Int): String {
        // Pairs each boundary with the next and takes the first range where start <= value < end;
        // anything at or above the last boundary, 9750, becomes "9750+".
        val result = this.zip(drop(1)).firstOrNull { (start, end) -> start <= value && end > value }
        return if (result != null) {
            "[${result.first}, ${result.second}]"
        } else {
            last().toString() + '+'
        }
    }

    /**
     * techStat supplies the key patterns passed to BundleSize, plus the sampleRate and limit
     * thresholds and their is-set flags.
     */
    data class Params(
            val activityName: String,
            val bundle: Bundle,
            val techStat: Configuration.TechStatConfig
    )
}
