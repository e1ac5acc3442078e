/*
 * Shows a payment plate with a recharge threshold, a phone number and a provider logo, taken from
 * the payment metadata that the info provider supplies, and reports each user action as analytics
 * events. showPlate stores that metadata in the inherited paymentsMeta field, and the merchant id,
 * the pay URL and the promotion check all read it later, so they give fallbacks or do nothing
 * until showPlate has run with valid metadata. The expanded flag moves through the inherited state
 * bundle: restoreState fills it, showPlate reads it, and saveState refreshes it from the view and
 * writes it out. Pulsar promotion depends on the remote configuration and a shared preference that
 * a pay click from the button turns off.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.analytics.EventLogger
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(
        logLevel = Level.D,
        logTag = "MobilesPaymentViewPresenterImpl")
class MobilesPaymentViewPresenterImpl(
        private val view: MobilesPaymentViewPresenter.View,
        private val infoProvider: PlatePresenter.InfoProvider,
        val context: Context) : AbstractPlatePresenter(), MobilesPaymentViewPresenter {
    /**
     * The app's default preferences file holds the promotion flag, so once it is cleared it stays
     * cleared for every instance of this presenter and across restarts.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override val plateView: MobilesPaymentViewPresenter.View
        get() = view

    override fun onFindOutMoreClicked() {
        // do nothing
    }

    override fun isValidMeta(meta: MailPaymentsMeta): Boolean {
        // Each let turns the meta into null when its field is blank, so the result is true only if
        // the base check passes and both fields have text; a phone of "  " gives false.
        return super.isValidMeta(meta) && meta
                .let { if (it.rechargeThreshold.isNullOrBlank()) null else it }
                ?.let { if (it.phone.isNullOrBlank()) null else it } != null
    }

    override fun showPlate() {
        // When the provider returns null, paymentsMeta becomes null and nothing is bound, and
        // merchantId then falls back to "unknown".
        paymentsMeta = infoProvider.getPaymentsMeta()
        paymentsMeta
                ?.let { if (isValidMeta(it)) it else null }
                ?.let {
                    // The `?: return` leaves showPlate without binding or logging. The expanded
                    // flag comes from the saved state and is false when none was stored.
                    bindModel(MobilesPaymentViewModel(
                            rechargeThreshold = it.rechargeThreshold ?: return,
                            phoneNumber = it.phone ?: return,
                            providerLogoUrl = it.providerLogo,
                            showExpanded = state.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false)
                    ))
                }
    }

    @Analytics
    private fun bindModel(model: MobilesPaymentViewModel) {
        // Each track method sends one event name twice: logEvent gets the short map and
        // logEventSilently gets the detailed map.
        view.showModel(model)
        // The short map carries only the merchant, the detailed one also the message and the account
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        // With a DummyContext the view is still updated, but no event is logged.
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentView_shown_Action", params)
            logger.logEventSilently("MobilesPaymentView_shown_Action", detailedParams)
        }
    }

    override fun onPlateSeen() {
        // The pulsar and its view event happen only while promotion is active.
        if (shouldPromote()) {
            view.showPulsar()
            trackPulsarView()
        }
    }

    override fun toggleExpanded() {
        // An expanded plate is collapsed and any other plate is expanded, and each path logs its own
        // event.
        if (view.isPlateExpanded) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    @Analytics
    private fun trackExpanded() {
        // The view changes first, so the plate expands even when no logging happens.
        view.expandPlate()
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentView_expanded_Action", params)
            logger.logEventSilently("MobilesPaymentView_expanded_Action", detailedParams)
        }
    }

    @Analytics
    private fun trackCollapsed() {
        view.collapsePlate()
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentView_collapsed_Action", params)
            logger.logEventSilently("MobilesPaymentView_collapsed_Action", detailedParams)
        }
    }

    @Analytics
    override fun onPayClicked(@Analytics.Param isPulsarEventInButton: Boolean) {
        // With no metadata no URL is opened and the promotion is left alone, but the refill event
        // below is still logged.
        paymentsMeta?.let {
            view.openUrl(it.paymentURL)
            if (isPulsarEventInButton) {
                trackPulsarClicked()
                // stopPulsarPromotion clears the promotion preference, so after a click from the button the
                // pulsar is no longer promoted.
                stopPulsarPromotion()
            }
        }
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        // The boolean is sent as the text "true" or "false" in both maps.
        val pulsarInButton = isPulsarEventInButton.toString()
        detailedParams["pulsar_in_button"] = pulsarInButton
        params["pulsar_in_button"] = pulsarInButton
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentView_refill_Action", params)
            logger.logEventSilently("MobilesPaymentView_refill_Action", detailedParams)
        }
    }

    @Analytics
    private fun trackPulsarView() {
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentViewPulsar_View", params)
            logger.logEventSilently("MobilesPaymentViewPulsar_View", detailedParams)
        }
    }

    @Analytics
    private fun trackPulsarClicked() {
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val company = merchantId
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = messageId
        detailedParams["account"] = account
        if (context !is DummyContext) {
            val logger: EventLogger = AnalyticsLogger.from(context)
            logger.logEvent("MobilesPaymentViewPulsarClicked_Action", params)
            logger.logEventSilently("MobilesPaymentViewPulsarClicked_Action", detailedParams)
        }
    }

    override fun onUpdateStatusClicked() {
        // do nothing
    }

    override fun onPaymentReceiptClicked() {
        // do nothing
    }

    /**
     * Unlike the private merchantId, this stays null without metadata rather than becoming
     * "unknown".
     */
    override val currentMerchantId: String?
        get() = paymentsMeta?.merchantId

    override val skin: String
        get() = PayFromLetterPlate.MOBILES_PAYMENT_VIEW.skin

    override fun saveState(out: Bundle) {
        // A plate that is not shown keeps whatever flag was stored before, from restoreState or an
        // earlier save, so a hidden plate does not reset it to collapsed.
        if (view.isPlateShown) {
            state.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, view.isPlateExpanded)
        }
        out.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, state.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false))
    }

    override fun restoreState(savedState: Bundle) {
        // This only fills the state; the view picks the flag up when showPlate next builds the
        // model.
        state.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, savedState.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false))
    }

    override fun stopPulsarPromotion() {
        // apply updates the in-memory preferences at once, so a shouldPromote call right after
        // already sees false, while the disk write finishes in the background.
        preferences.edit()
                .putBoolean(NEED_TO_PROMOTE_MOBILES_PAYMENT_VIEW_WITH_PULSAR_IN_BUTTON, false)
                .apply()
    }

    override fun refreshState() {
        // do nothing
    }

    /**
     * These three getters are evaluated on every call, so each event carries the values current at
     * that moment.
     */
    @get:Keep
    private val merchantId: String
        get() = paymentsMeta?.merchantId ?: "unknown"

    @get:Keep
    private val messageId: String
        get() = infoProvider.getMessageId()

    /**
     * The login comes from the current mailbox profile, so events name whichever account is active
     * when they fire.
     */
    @get:Keep
    private val account: String
        get() = CommonDataManager.from(context).mailboxContext.profile.login

    /**
     * Both conditions must hold; for example, a config entry for this plate with the preference
     * already false gives false.
     */
    private fun shouldPromote(): Boolean {
        // The preference defaults to true, so promotion holds until stopPulsarPromotion writes false.
        return isPromotedByPulsar && preferences.getBoolean(NEED_TO_PROMOTE_MOBILES_PAYMENT_VIEW_WITH_PULSAR_IN_BUTTON, true)
    }

    // Promoted when a config entry names this plate for all merchants or for the current one
    private val isPromotedByPulsar: Boolean
        get() {
            val config = ConfigurationRepository.from(context).configuration
            // The plate is compared by reference; an empty config list gives false, and an entry
            // whose allowedMerchants is ["a"] gives false when the merchant is "unknown".
            return config.promotedByPulsarPlates.any {
                it.plate === PayFromLetterPlate.MOBILES_PAYMENT_VIEW
                        && (it.allowedMerchants.isEmpty() || it.allowedMerchants.contains(merchantId))
            }
        }

    companion object {
        /**
         * This key is used both in the presenter's state bundle and in the bundle passed to
         * saveState, so both sides read and write the same entry.
         */
        private const val EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED = "extra_is_mobiles_payment_view_content_expanded"
        /**
         * This key lives in shared preferences, not in the state bundle, so it outlives the
         * screen.
         */
        private const val NEED_TO_PROMOTE_MOBILES_PAYMENT_VIEW_WITH_PULSAR_IN_BUTTON = "need_to_promote_mobiles_payment_view_with_pulsar_in_button"
    }

}
