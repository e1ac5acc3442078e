/*
 * Decides whether to show a feature promo dialog on the mail view, and shows at most one per call.
 * Candidates come from the configuration for the mail view location and are filtered by a
 * per-feature preference flag and by their conditions. The first candidate whose target view
 * exists in the current layout wins. Its text is read from the configuration string cache, and the
 * dialog is added under a fixed tag so a second one is not stacked. markPromoShown clears the
 * flag, so that feature is skipped on later calls.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cache.ResourceMemcacheImpl
import ru.pelraro.logic.markdown.ConditionChecker
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DialogPromoManagerImpl")
class DialogPromoManagerImpl(private val context: Context) : DialogPromoManager {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun onViewReady(mailView: DialogPromoManager.MailView) {
        val availablePromo = ConfigurationRepository.from(context).configuration.promoFeatureConfigs
        val memcache = ConfigurationRepository.from(context).configuration.stringsCache
        LOG.d("OnViewReady! MailView: $mailView")
        // Returns before any filtering when the view says no promo may be shown.
        if (!mailView.canShowPromo()) {
            LOG.d("Current view is promoted already, returning")
            return
        }
        // Only the mail view fragment is supported, and any other MailView implementation fails
        // fast here.
        if (mailView !is MailViewFragment) {
            throw IllegalStateException("You have to add another branch here for your interface implementation!")
        }

        val triggeredFeatures = availablePromo
                .filter { it.location == Configuration.PromoFeatureConfig.Location.MAILVIEW_FRAGMENT }
        LOG.d("Searching for features that should be promoted... For current screen there are ${triggeredFeatures.size} promo")
        val promotedFeatures = triggeredFeatures
                .filter { shouldPromote(it, mailView) }
        LOG.d("Promoted features size: ${promotedFeatures.size}")
        // Configuration order sets priority: the first promoted feature whose target id resolves
        // to a view on screen is chosen.
        val targetPromo = promotedFeatures.firstOrNull { findPromoView(it.promotedViewId, mailView) != null }
        LOG.d("Target promo: $targetPromo")
        if (targetPromo != null) {
            // The text is looked up with the view's current resource configuration, so it follows
            // that configuration's locale.
            val promoText = memcache
                    .getString(ResourceMemcacheImpl.getStringKey(targetPromo.promoTextKey), mailView.context.resources.configuration)
            if (promoText.isNullOrBlank()) {
                LOG.w("You have to add text for promoting for ${targetPromo.name} into configuration!")
                return
            }
            showPromoDialog(mailView, promoText!!, targetPromo)
        }
    }

    /**
     * Writing false under the prefixed feature name makes shouldPromote reject that feature from
     * then on.
     */
    fun markPromoShown(featureName: String) = preferences.edit().putBoolean(PROMOTED_FEATURE_STATE + featureName, false).apply()

    private fun showPromoDialog(view: DialogPromoManager.MailView, promoText: String, targetPromo: Configuration.PromoFeatureConfig) {
        val manager = view.promoFragmentManager
        val promotedViewId = view.context.resources.getIdentifier(targetPromo.promotedViewId, "id", view.context.packageName)
        // Nothing happens without a fragment manager, or while a dialog with this tag is already
        // attached.
        if (manager != null && manager.findFragmentByTag("dialog_promote_feature") == null) {
            manager.beginTransaction()
                    .add(PromoteViewDialog.newInstance(
                            featureName = targetPromo.name,
                            viewId = promotedViewId,
                            promoText = promoText,
                            promoIcon = targetPromo.iconUrl,
                            promoArrowEnabled = targetPromo.arrowEnabled), "dialog_promote_feature")
                    .commit()
        }
    }

    private fun findPromoView(viewIdName: String, view: DialogPromoManager.MailView): View? {
        val promotedViewId = view.context.resources.getIdentifier(viewIdName, "id", view.context.packageName)
        return view.findViewById(promotedViewId)
    }

    private fun shouldPromote(config: Configuration.PromoFeatureConfig, view: DialogPromoManager.MailView): Boolean {
        // A missing key counts as true, so a feature is promoted until markPromoShown has run for
        // it.
        val promoShouldBeShownInGeneral = preferences.getBoolean(PROMOTED_FEATURE_STATE + config.name, true)
        return promoShouldBeShownInGeneral && checkConditions(config, view)
    }

    private fun checkConditions(config: Configuration.PromoFeatureConfig, view: DialogPromoManager.MailView): Boolean {
        if (config.conditions.isEmpty()) {
            return true
        }
        val commonChecker = ConditionChecker(context)
        val platesChecker = PromoConditionChecker(view)
        // Conditions the common checker accepts are dropped, and each remaining one must pass the
        // view-specific checker. For conditions [A, B] where only A matches commonly, the result
        // is whether B passes.
        val platesConditions = config.conditions.filterNot(commonChecker::matches)
        if (platesConditions.isEmpty()) {
            return true
        }
        return platesChecker.allSatisfied(platesConditions)
    }

    companion object {
        private const val PROMOTED_FEATURE_STATE = "need_to_promote_feature_"

        private val LOG = Log.getLog(DialogPromoManagerImpl::class.java)
    }
}
