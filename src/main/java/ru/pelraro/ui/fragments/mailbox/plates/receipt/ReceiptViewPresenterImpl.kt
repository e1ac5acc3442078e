/*
 * Presents a receipt plate inside a mail message. It pulls payment meta from the info provider,
 * validates it, builds a ReceiptViewModel for the view, and turns user taps into view actions plus
 * analytics events. The inherited paymentsMeta is shared state: showPlate and refreshState reload
 * it, and every click handler and analytics getter reads whatever it holds at that moment, so
 * calls made before showPlate see null meta and report "unknown" and "UNKNOWN". The expanded flag
 * travels through the inherited state bundle between saveState, restoreState and showPlate. Each
 * analytics method sends a short map with logEvent and a fuller one (adding messageId and account)
 * with logEventSilently, skipping both for a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.helpers.HelperType
import ru.pelraro.logic.plates.StorageProviderImpl
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewPresenterImpl")
open class ReceiptViewPresenterImpl(val view: ReceiptViewPresenter.View, private val infoProvider: ReceiptViewPresenter.ReceiptInfoProvider, val context: Context) : AbstractPlatePresenter(), ReceiptViewPresenter {

    /**
     * Default shared preferences for the context. They hold the per-account helper flag and the
     * pulsar promotion flag, which uses a constant key and so is shared by all accounts.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override val plateView: PlatePresenter.View
        get() = view

    /**
     * The skin is fixed to the RECEIPT_VIEW plate and does not depend on the loaded meta.
     */
    override val skin: String
        get() {
            return PayFromLetterPlate.RECEIPT_VIEW.skin
        }

    override val currentMerchantId: String?
        get() = paymentsMeta?.merchantId

    /**
     * Adds to the base checks that amount and receiver are non-null and not blank. Each elvis
     * `return false` leaves the whole function, so an amount of "  " becomes null through takeIf
     * and the meta is rejected.
     */
    override fun isValidMeta(meta: MailPaymentsMeta): Boolean {
        return if (super.isValidMeta(meta)) {
            (meta.amount?.takeIf { !it.isBlank() } ?: return false)
            (meta.receiver?.takeIf { !it.isBlank() } ?: return false)
            true
        } else {
            false
        }
    }

    override fun showPlate() {
        // The meta is stored before validation, so even rejected meta stays in paymentsMeta and
        // the click handlers and analytics getters read it later.
        paymentsMeta = infoProvider.getPaymentsMeta()
        val meta = paymentsMeta
        if (meta == null || !isValidMeta(meta))
            return
        // With this class's isValidMeta these elvis returns cannot fire; they only narrow the
        // nullable types.
        val amount = meta.amount ?: return
        val period = meta.period
        val payer = meta.payer
        val provider = meta.receiver ?: return
        val buttonTextRes = getButtonTextRes(meta)
        val status = meta.status
        val linkReceiptPaid = meta.linkReceiptPaid
        // Null, empty and whitespace-only links all give false, so the view gets no paid-receipt
        // entry for them.
        val hasLinkReceiptPaid = !linkReceiptPaid.isNullOrBlank()
        // Defaults to collapsed unless restoreState or saveState has put the flag into state
        // first.
        val isReceiptViewContentExpanded = state.getBoolean("extra_is_receipt_view_content_expanded", false)
        showReceipt(ReceiptViewModel(amount, provider, period, payer,
                buttonTextRes, status, hasLinkReceiptPaid, isReceiptViewContentExpanded))
    }

    @Analytics
    private fun showReceipt(model: ReceiptViewModel) {
        // The helper check runs on every show, so clearing the flag in onPayClicked hides the
        // helper the next time the plate is shown.
        view.showReceipt(model, shouldShowHelper())
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        // A null login is turned into the string "null" by toString, not dropped.
        fullParams["account"] = account.toString()
        // For a DummyContext the view has already been updated; only the logging is skipped.
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_shown_Action", params)
            logger.logEventSilently("ReceiptView_shown_Action", fullParams)
        }
    }

    /**
     * Showing the pulsar does not clear the promotion flag, so the pulsar and its view event
     * repeat each time the plate is seen until stopPulsarPromotion runs.
     */
    override fun onPlateSeen() {
        if (shouldPromotePulsar()) {
            view.showPulsar()
            onPulsarSeen()
        }
    }

    /**
     * The helper shows only if the per-account preference is still true (it defaults to true) and
     * the helpers storage has no RECEIPT_VIEW_HELPER entry or that entry's state is false.
     */
    private fun shouldShowHelper(): Boolean {
        val shouldShowHelper = preferences.getBoolean(helperPrefKey, true)
        val storageProvider = StorageProviderImpl.locate(context)
        val helper = storageProvider.helpersStorage.getHelper(HelperType.RECEIPT_VIEW_HELPER.index)
        return shouldShowHelper && (helper == null || !helper.state)
    }

    /**
     * apply writes to disk in the background, but later reads through the same preferences see
     * false at once.
     */
    private fun clearHelperFlag() {
        preferences.edit().putBoolean(helperPrefKey, false).apply()
    }

    /**
     * The account is appended so each mailbox keeps its own flag. A null account yields the suffix
     * "null".
     */
    private val helperPrefKey: String
        get() = "pref_receipt_view_text_for_lawyers_" + infoProvider.account

    @StringRes
    private fun getButtonTextRes(meta: MailPaymentsMeta): Int? {
        return if (meta.attachId == null && meta.linkReceipt == null) {
            null
        } else if (meta.attachId != null) {
            R.string.receipt_view_show_receipt
        } else {
            R.string.receipt_view_download_receipt
        }
    }

    @get:Keep
    private val merchantId: String
        get() = paymentsMeta?.merchantId ?: "unknown"

    @get:Keep
    private val messageId: String?
        get() = infoProvider.getMessageId()

    /**
     * Unlike getButtonTextRes, this never yields null: meta with neither attachId nor a receipt
     * link, or no meta at all, is reported as "download".
     */
    @get:Keep
    private val showReceiptForm: String
        get() = if (paymentsMeta?.attachId != null) "show" else "download"

    /**
     * Typed Any so it can hold either the Status value or the fallback string "UNKNOWN"; callers
     * use only its toString.
     */
    @get:Keep
    private val paymentStatus: Any
        get() = paymentsMeta?.status ?: "UNKNOWN"

    @get:Keep
    private val account: String?
        get() {
            // Read from the mailbox context's profile, not from infoProvider, and used only as an
            // analytics value.
            return CommonDataManager.from(context).mailboxContext.profile.login
        }

    @Analytics
    private fun trackExpanded() {
        // The view changes before logging, so a logging failure cannot leave the plate in its old
        // state.
        view.expandPlate()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_expanded_Action", params)
            logger.logEventSilently("ReceiptView_expanded_Action", fullParams)
        }
    }

    @Analytics
    private fun trackCollapsed() {
        view.collapsePlate()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_collapsed_Action", params)
            logger.logEventSilently("ReceiptView_collapsed_Action", fullParams)
        }
    }

    @Analytics
    override fun onUpdateStatusClicked() {
        // This only asks for new meta. The analytics below still describe the meta held before the
        // request.
        infoProvider.requestPaymentMeta()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val form = showReceiptForm
        fullParams["form"] = form
        params["form"] = form
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_update_status_clicked_Action", params)
            logger.logEventSilently("ReceiptView_update_status_clicked_Action", fullParams)
        }
    }

    /**
     * The direction comes from the view's live state. The presenter keeps no expanded flag of its
     * own until saveState copies it.
     */
    override fun toggleExpanded() {
        if (view.isPlateExpanded) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    @Analytics
    override fun onPayClicked(@Analytics.Param fromPulsar: Boolean) {
        // With meta present, the payment URL always opens and the helper flag is cleared for good.
        // Only the pulsar case also counts the pulsar click and, through stopPulsarPromotion, stops future
        // pulsar promotion.
        val meta = paymentsMeta
        if (meta != null) {
            openUrl(meta.paymentURL)
            view.hideLawyersText()
            clearHelperFlag()
            if (fromPulsar) {
                trackPulsarClicked()
                stopPulsarPromotion()
            }
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        // The event is logged even when meta is null and nothing was opened; company then reads
        // "unknown".
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        // The pulsar_in_button value comes from the fromPulsar argument, e.g. "true" when the pay
        // tap came from the pulsar button.
        val pulsarInButton = fromPulsar.toString()
        fullParams["pulsar_in_button"] = pulsarInButton
        params["pulsar_in_button"] = pulsarInButton
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_pay_Action", params)
            logger.logEventSilently("ReceiptView_pay_Action", fullParams)
        }
    }

    @Analytics
    override fun onShowReceiptClick() {
        // Uses the same priority as getButtonTextRes: an attachment opens in the app and only its
        // absence falls back to the download link.
        val meta = paymentsMeta
        if (meta != null) {
            val attachId = meta.attachId
            val linkReceipt = meta.linkReceipt
            if (attachId != null) {
                view.openAttach(attachId)
            } else if (linkReceipt != null) {
                view.downloadReceipt(linkReceipt)
            } else {
                // Only a warning is written; the show_receipt event below is still logged.
                log.w("Neither linkReceipt nor partId is presented in the MailRuBillMeta!")
            }
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val form = showReceiptForm
        fullParams["form"] = form
        params["form"] = form
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_show_receipt_Action", params)
            logger.logEventSilently("ReceiptView_show_receipt_Action", fullParams)
        }
    }

    @Analytics
    override fun onPaymentReceiptClicked() {
        // Only null is checked here, so the browser opens whenever the paid link is present.
        val linkReceiptPaid = paymentsMeta?.linkReceiptPaid
        if (linkReceiptPaid != null) {
            view.openInBrowser(linkReceiptPaid)
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val form = showReceiptForm
        fullParams["form"] = form
        params["form"] = form
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_show_payment_receipt_Action", params)
            logger.logEventSilently("ReceiptView_show_payment_receipt_Action", fullParams)
        }
    }

    @Analytics
    override fun onFindOutMoreClicked() {
        val meta = paymentsMeta
        if (meta != null) {
            // Opens the detail page through openUrl, so a subclass override also applies here.
            openUrl(meta.detailedURL)
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_find_out_more_Action", params)
            logger.logEventSilently("ReceiptView_find_out_more_Action", fullParams)
        }
    }

    /**
     * Called only from onPlateSeen, right after the pulsar is shown.
     */
    @Analytics
    private fun onPulsarSeen() {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptViewPulsar_View", params)
            logger.logEventSilently("ReceiptViewPulsar_View", fullParams)
        }
    }

    @Analytics
    private fun trackPulsarClicked() {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        val status = paymentStatus.toString()
        fullParams["status"] = status
        params["status"] = status
        fullParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptViewPulsarClicked_Action", params)
            logger.logEventSilently("ReceiptViewPulsarClicked_Action", fullParams)
        }
    }

    /**
     * While the plate is on screen, its live expanded state is captured. Otherwise the last value
     * in state is written, which defaults to false.
     */
    override fun saveState(out: Bundle) {
        if (view.isPlateShown) {
            state.putBoolean("extra_is_receipt_view_content_expanded", view.isPlateExpanded)
        }
        out.putBoolean("extra_is_receipt_view_content_expanded", state
                .getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    /**
     * Only the expanded flag survives recreation. showPlate reads it back from state to rebuild
     * the model.
     */
    override fun restoreState(savedState: Bundle) {
        state.putBoolean("extra_is_receipt_view_content_expanded", savedState
                .getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun refreshState() {
        // The refresh applies only while the plate is on screen. A hidden plate keeps its old meta
        // until showPlate reloads it.
        if (view.isPlateShown) {
            val previousStatus = paymentsMeta?.status
            paymentsMeta = infoProvider.getPaymentsMeta()
            val meta = paymentsMeta
            if (meta == null || !isValidMeta(meta))
                return
            // Each status maps to a view update: AWAITING, SUCCESS with or without a paid-receipt
            // link, and DEFAULT. ERROR shows the default state, and the failure message appears
            // only on entry into ERROR, e.g. DEFAULT→ERROR shows it but a refresh from ERROR→ERROR
            // does not. A null or other status leaves the view unchanged.
            when (meta.status) {
                MailPaymentsMeta.Status.AWAITING -> view.showAwaitingState()
                MailPaymentsMeta.Status.SUCCESS -> view.showSuccessState(!meta.linkReceiptPaid.isNullOrBlank())
                MailPaymentsMeta.Status.DEFAULT -> view.showDefaultState(getButtonTextRes(meta))
                MailPaymentsMeta.Status.ERROR -> {
                    view.showDefaultState(getButtonTextRes(meta))
                    if (previousStatus != MailPaymentsMeta.Status.ERROR) {
                        view.showErrorRes(R.string.mailview_plate_payment_failed)
                    }
                }
                else -> {
                }
            }
            // No event is logged on the first load, when previousStatus is null, or when meta is
            // rejected above. For example, AWAITING→SUCCESS logs from AWAITING to SUCCESS.
            if (previousStatus != null && meta.status != previousStatus) {
                trackStatusChanged(previousStatus, meta.status)
            }
        }
    }

    /**
     * Promotion needs three things: a DEFAULT or ERROR status (a missing meta counts as DEFAULT),
     * the config allowing this merchant, and the promotion flag still set. The flag starts as true
     * and is cleared only by stopPulsarPromotion.
     */
    private fun shouldPromotePulsar(): Boolean {
        val status = paymentsMeta?.status ?: MailPaymentsMeta.Status.DEFAULT
        return (status == MailPaymentsMeta.Status.DEFAULT || status == MailPaymentsMeta.Status.ERROR)
                && isPulsarPromoEnabled
                && preferences.getBoolean("need_to_promote_receipt_view_with_pulsar_in_button", true)
    }

    /**
     * Scans the promoted plates in the configuration. Any RECEIPT_VIEW entry whose
     * allowedMerchants list is empty (every merchant) or contains this merchantId enables
     * promotion. For example, with only ["a"] allowed and no meta, merchantId is "unknown" and the
     * result is false.
     */
    private val isPulsarPromoEnabled: Boolean
        get() {
            val repository = ConfigurationRepository.from(context)
            val configuration = repository.configuration
            for (pulsarPromoConfig in configuration.promotedByPulsarPlates) {
                if (pulsarPromoConfig.plate == PayFromLetterPlate.RECEIPT_VIEW) {
                    if (pulsarPromoConfig.allowedMerchants.isEmpty()
                            || pulsarPromoConfig.allowedMerchants.contains(merchantId)) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * Clears the promotion flag that shouldPromotePulsar reads. It is called from onPayClicked
     * only when the pay tap came from the pulsar.
     */
    override fun stopPulsarPromotion() {
        preferences.edit().putBoolean("need_to_promote_receipt_view_with_pulsar_in_button", false).apply()
    }

    /**
     * Open so subclasses can change how payment and detail links open; both onPayClicked and
     * onFindOutMoreClicked go through it.
     */
    protected open fun openUrl(url: String) {
        view.openPayment(url)
    }

    /**
     * Unlike the other events, this one carries no status key; from and to replace it, and a null
     * target is logged as "null".
     */
    @Analytics
    private fun trackStatusChanged(@Analytics.Param from: MailPaymentsMeta.Status, @Analytics.Param to: MailPaymentsMeta.Status?) {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val company = merchantId
        fullParams["company"] = company
        params["company"] = company
        fullParams["messageId"] = messageId.toString()
        fullParams["account"] = account.toString()
        val fromValue = from.toString()
        fullParams["from"] = fromValue
        params["from"] = fromValue
        val toValue = to.toString()
        fullParams["to"] = toValue
        params["to"] = toValue
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("ReceiptView_status_changed_Action", params)
            logger.logEventSilently("ReceiptView_status_changed_Action", fullParams)
        }
    }

    companion object {

        /**
         * Used by onShowReceiptClick to warn when meta has neither an attachment nor a receipt
         * link.
         */
        private val log = Log.getLog(ReceiptViewPresenterImpl::class.java)
    }
}
