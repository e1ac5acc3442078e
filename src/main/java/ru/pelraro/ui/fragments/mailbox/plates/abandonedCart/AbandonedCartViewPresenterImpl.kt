/*
 * Drives the abandoned-cart payment plate inside a letter. It pulls payment metadata from the info
 * provider, checks it and builds the view model. It reacts to the plate's buttons by opening
 * pages, requesting fresh metadata or toggling the plate. paymentsMeta, set by showPlate and
 * refreshState, is the shared state the handlers and analytics helpers read, so merchant, status
 * and URLs come from the last fetched meta. The expanded flag travels through the inherited state
 * bundle across saveState, restoreState and showPlate, while the pulsar promotion flag lives in
 * default shared preferences. Most actions send one analytics event twice: a short map to the
 * regular log and a fuller one, with message id and account, logged silently.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.annotation.Keep

import com.my.mail.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

open class AbandonedCartViewPresenterImpl(open val view: AbandonedCartViewPresenter.View, private val infoProvider: PlatePresenter.InfoProvider, val context: Context): AbstractPlatePresenter(), AbandonedCartViewPresenter {

    /**
     * Default shared preferences of the app, used here only for the pulsar promotion flag, so the
     * flag is shared by every instance of this presenter rather than kept per letter.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Meta is valid only if the base check passes and both amount and linkReceipt are non-blank.
     * For example, amount "100" with an empty linkReceipt is rejected, and the plate is then
     * neither shown nor refreshed.
     */
    override fun isValidMeta(meta: MailPaymentsMeta) =
            super.isValidMeta(meta) && ( !meta.amount.isNullOrBlank() && !meta.linkReceipt.isNullOrBlank())

    override val plateView get() = view

    override fun showPlate() {
        // The fetched meta is stored even when it fails validation, so later click handlers and
        // analytics helpers still read it.
        paymentsMeta = infoProvider.getPaymentsMeta()

        val meta = paymentsMeta
                ?.takeIf { isValidMeta(it) }
                ?: return

        // isValidMeta has already rejected a null or blank amount; this elvis only narrows the
        // nullable type.
        val amount = meta.amount ?: return
        val description = meta.description
        val status = meta.status
        // The plate counts as paid whenever a paid-receipt link is present, whatever the status.
        val isPaid = !meta.linkReceiptPaid.isNullOrBlank()
        // Reads the flag stored by restoreState or saveState; if neither has run, the plate starts
        // collapsed.
        val isContentExpanded = state.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false)

        showContent(AbandonedCartViewModel(amount, description, status, isPaid, isContentExpanded))
    }

    /**
     * Renders the model first, then logs the shown event. The map building matches the other event
     * helpers and differs only in the event name.
     */
    @Analytics
    private fun showContent(model: AbandonedCartViewModel) {
        view.showCart(model)

        // params go to the regular log, extendedParams additionally carry the message id and account
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        // With a DummyContext all analytics are skipped, so the presenter still drives the view
        // but logs nothing.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_shown_Action", params)
                logEventSilently("AbandonedCartView_shown_Action", extendedParams)
            }
        }
    }

    /**
     * Expands the view before logging; reached only from toggleExpanded while the plate is
     * collapsed.
     */
    @Analytics
    private fun logExpanded() {
        view.expandPlate()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_expanded_Action", params)
                logEventSilently("AbandonedCartView_expanded_Action", extendedParams)
            }
        }
    }

    /**
     * Collapses the view before logging; reached only from toggleExpanded while the plate is
     * expanded.
     */
    @Analytics
    private fun logCollapsed() {
        view.collapsePlate()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_collapsed_Action", params)
                logEventSilently("AbandonedCartView_collapsed_Action", extendedParams)
            }
        }
    }

    /**
     * Opens the payment URL from the current meta. With no meta nothing opens and the promotion
     * flag is left alone, yet the buy event is still logged with company unknown and status
     * UNKNOWN.
     */
    @Analytics
    override fun onPayClicked(@Analytics.Param isPulsarInButton: Boolean) {
        paymentsMeta?.let{openUrl(it.paymentURL)
        // A click on the button carrying the pulsar logs the pulsar click and turns promotion off
        // through the shared preference, so onPlateSeen stops showing it.
        if (isPulsarInButton) {
            logPulsarClicked()
            stopPulsarPromotion()
        }}

        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        // Only the buy event carries pulsar_in_button, as true or false, and it goes into both
        // maps.
        val pulsarInButton = isPulsarInButton.toString()
        extendedParams["pulsar_in_button"] = pulsarInButton
        params["pulsar_in_button"] = pulsarInButton
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_buy_Action", params)
                logEventSilently("AbandonedCartView_buy_Action", extendedParams)
            }
        }
    }

    @Analytics
    override fun onShowOrderClicked() {
        // Opens the order page from linkReceipt, which isValidMeta requires to be non-blank; with
        // no meta only the event is logged.
        paymentsMeta?.linkReceipt?.let { view.openInBrowser(it) }

        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_show_order_Action", params)
                logEventSilently("AbandonedCartView_show_order_Action", extendedParams)
            }
        }
    }

    @Analytics
    override fun onUpdateStatusClicked() {
        // Only asks the provider for new meta; paymentsMeta is not replaced here, so the status
        // logged below is the one held before, and the new meta is read by refreshState.
        infoProvider.requestPaymentMeta()

        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_update_status_clicked_Action", params)
                logEventSilently("AbandonedCartView_update_status_clicked_Action", extendedParams)
            }
        }
    }

    @Analytics
    override fun onPaymentReceiptClicked() {
        // linkReceiptPaid may be null even on valid meta; then nothing opens but the event is
        // still logged.
        paymentsMeta?.linkReceiptPaid?.let { view.openInBrowser(it) }

        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_show_payment_receipt_Action", params)
                logEventSilently("AbandonedCartView_show_payment_receipt_Action", extendedParams)
            }
        }
    }

    @Analytics
    override fun onFindOutMoreClicked() {
        // Goes through openUrl, like the payment page, while the receipt and order links open
        // through openInBrowser.
        paymentsMeta?.let { openUrl(it.detailedURL) }

        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartView_find_out_more_Action", params)
                logEventSilently("AbandonedCartView_find_out_more_Action", extendedParams)
            }
        }
    }

    /**
     * Called from onPlateSeen right after the pulsar is shown.
     */
    @Analytics
    private fun logPulsarView() {
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartPulsar_View", params)
                logEventSilently("AbandonedCartPulsar_View", extendedParams)
            }
        }
    }

    /**
     * Called from onPayClicked when the pulsar was in the button, before promotion is stopped.
     */
    @Analytics
    private fun logPulsarClicked() {
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        val status = getPaymentStatus().toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = getAccount().toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCartPulsarClicked_Action", params)
                logEventSilently("AbandonedCartPulsarClicked_Action", extendedParams)
            }
        }
    }

    /**
     * Shows the pulsar and logs its view each time the plate is seen while shouldPromoteWithPulsar
     * holds; nothing here records an earlier showing.
     */
    override fun onPlateSeen() {
        if (shouldPromoteWithPulsar()) {
            view.showPulsar()
            logPulsarView()
        }
    }

    override fun toggleExpanded() {
        // When isPlateExpanded is true, the collapsed event is logged. Otherwise the expanded event
        // is logged.
        if (view.isPlateExpanded) logCollapsed()
        else logExpanded()
    }

    override fun saveState(out: Bundle) {
        // While the plate is shown, the view's current expansion wins. Otherwise the last stored
        // value passes through unchanged, so a true from restoreState survives a save made while
        // the plate is hidden.
        if (view.isPlateShown) {
            state.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, view.isPlateExpanded)
        }

        out.putBoolean(
                EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED,
                state.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false)
        )
    }

    override fun restoreState(savedState: Bundle) {
        // This only fills the internal state. The view picks it up the next time showPlate
        // builds the model.
        this.state.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, savedState.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
    }

    override fun refreshState() {
        // Does nothing while the plate is hidden, leaving paymentsMeta and the view untouched.
        if (!view.isPlateShown) {
            return
        }

        // The old status is captured before paymentsMeta is replaced so a change can be detected;
        // it is null when no meta was fetched before.
        val oldStatus = paymentsMeta?.status
        paymentsMeta = infoProvider.getPaymentsMeta()
        // Invalid new meta is still stored, but the view keeps its previous state and no status
        // change is logged.
        val meta = paymentsMeta?.takeIf { isValidMeta(it) } ?: return

        when(meta.status) {
            MailPaymentsMeta.Status.DEFAULT -> view.showDefaultState()
            MailPaymentsMeta.Status.ERROR -> {
                view.showDefaultState()
                // The failure message appears only on entering ERROR; a later refresh that still
                // reports ERROR just redraws the default state.
                if (oldStatus != MailPaymentsMeta.Status.ERROR) {
                    view.showErrorRes(R.string.mailview_plate_payment_failed)
                }
            }
            // The success view is told whether a paid-receipt link exists, the same rule showPlate
            // uses for isPaid.
            MailPaymentsMeta.Status.SUCCESS -> view.showSuccessState(!meta.linkReceiptPaid.isNullOrBlank())
            MailPaymentsMeta.Status.AWAITING -> view.showAwaitingState()
            else -> {}
        }

        val newStatus = meta.status

        // A change is logged only from a known status. For example, AWAITING then SUCCESS logs
        // from=AWAITING, to=SUCCESS, while the first meta after none logs nothing.
        if (oldStatus != null && newStatus != oldStatus) {
            logStatusChanged(oldStatus, newStatus)
        }
    }

    /**
     * This event carries from and to instead of the current status; as elsewhere, only the silent
     * map gets messageId and account.
     */
    @Analytics
    private fun logStatusChanged(@Analytics.Param oldStatus: MailPaymentsMeta.Status, @Analytics.Param newStatus: MailPaymentsMeta.Status) {
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = getMerchantId()
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = getMessageId().toString()
        extendedParams["account"] = getAccount().toString()
        val from = oldStatus.toString()
        extendedParams["from"] = from
        params["from"] = from
        val to = newStatus.toString()
        extendedParams["to"] = to
        params["to"] = to
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).run {
                logEvent("AbandonedCart_status_changed_Action", params)
                logEventSilently("AbandonedCart_status_changed_Action", extendedParams)
            }
        }
    }

    override val skin get() = PayFromLetterPlate.ABANDONED_CART_VIEW.skin

    /**
     * Null when no meta was fetched; getMerchantId turns the same case into the string unknown for
     * analytics.
     */
    override val currentMerchantId get() = paymentsMeta?.merchantId

    /**
     * Writes false through apply; nothing in this class sets the flag back to true.
     */
    override fun stopPulsarPromotion() {
        preferences.edit().putBoolean(NEED_TO_PROMOTE_ABANDONED_CART_VIEW_WITH_PULSAR_IN_BUTTON, false).apply()
    }

    /**
     * Both the payment page and the find-out-more page go through this hook, so a subclass can
     * change how these URLs open.
     */
    protected open fun openUrl(url: String) {
        view.openPaymentPage(url)
    }

    @Keep
    private fun getMerchantId(): String = paymentsMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId(): String? = infoProvider.getMessageId()

    /**
     * Returns either the enum status or the string UNKNOWN when there is no meta, so callers use
     * only its toString.
     */
    @Keep
    private fun getPaymentStatus(): Any = paymentsMeta?.status ?: "UNKNOWN"

    /**
     * Reads the login of the mailbox currently selected in CommonDataManager, not one taken from
     * this letter's meta.
     */
    @Keep
    private fun getAccount(): String? = CommonDataManager.getInstance(context).currentMailbox.profile.login

    /**
     * No meta counts as DEFAULT; AWAITING, SUCCESS and any other status never promote.
     */
    private fun shouldPromoteWithPulsar() = when(paymentsMeta?.status ?: MailPaymentsMeta.Status.DEFAULT) {
        // The flag defaults to true. Promotion stays on until stopPulsarPromotion writes false.
        MailPaymentsMeta.Status.DEFAULT, MailPaymentsMeta.Status.ERROR -> hasPulsarPromoConfig() && preferences.getBoolean(NEED_TO_PROMOTE_ABANDONED_CART_VIEW_WITH_PULSAR_IN_BUTTON, true)
        else -> false
    }

    /**
     * True if any configured entry targets this plate and either allows all merchants through an
     * empty list or lists the current merchant id. With no meta the id is unknown, so only an
     * empty list, or one naming unknown, matches.
     */
    private fun hasPulsarPromoConfig(): Boolean  = ConfigurationRepository.getInstance(context).configuration.promotedByPulsarPlates.any {
        it.plate == PayFromLetterPlate.ABANDONED_CART_VIEW && ( it.allowedMerchants.isEmpty() || it.allowedMerchants.contains(getMerchantId()) ) }

    companion object {
        /**
         * Key used both in the inherited state bundle and in the Bundle passed to saveState and
         * restoreState.
         */
        private const val EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED = "extra_is_abandoned_cart_view_content_expanded"
        /**
         * Shared-preferences key for the promotion flag, read in shouldPromoteWithPulsar and
         * cleared by stopPulsarPromotion.
         */
        private const val NEED_TO_PROMOTE_ABANDONED_CART_VIEW_WITH_PULSAR_IN_BUTTON = "need_to_promote_abandoned_cart_view_with_pulsar_in_button"
    }
}
