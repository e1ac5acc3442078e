/*
 * Shows a traffic-fine payment plate inside a mail message, taking payment meta from the info
 * provider and answering user actions by opening URLs and logging analytics. showPlate does the
 * first render by building a FinesViewModel from the meta. refreshState later reads the meta again
 * and moves the view between default, awaiting, error and success states, logging any status
 * change. The expanded flag travels through the inherited state bundle among saveState,
 * restoreState and showPlate, while the promotion flag lives in default shared preferences. Each
 * analytics method builds a short map for logEvent and a fuller one, adding messageId and account,
 * for logEventSilently, and sends nothing when the context is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.annotation.Keep
import com.my.mail.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.runIfBothNonNull

@LogConfig(logLevel = Level.D, logTag = "FinesViewPresenterImpl")
open class FinesViewPresenterImpl(
    open val view: FinesViewPresenter.View,
    private val infoProvider: PlatePresenter.InfoProvider,
    val context: Context
) : AbstractPlatePresenter() , FinesViewPresenter {

    /**
     * Hands the base class this presenter's view as its plate view.
     */
    override val plateView: PlatePresenter.View
        get() = view

    /**
     * Stays null until showPlate or refreshState has stored meta from the provider.
     */
    override val currentMerchantId: String?
        get() = paymentsMeta?.merchantId
    override val skin: String
        get() = PayFromLetterPlate.FINES_VIEW.skin

    /**
     * Read once in init, whereas onFindFinesClick and hasPulsarPromo ask ConfigurationRepository
     * again on each call.
     */
    private val plateSkin: Configuration.GibddPlateSkin
    private val preferences: SharedPreferences

    init {
        plateSkin = ConfigurationRepository.from(context).configuration.gibddPlateSkin
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    companion object {
        private val log = Log.getLog(FinesViewPresenterImpl::class.java)
        /**
         * The same key is used in the inherited state bundle and in the Bundle written by
         * saveState, so restoreState can copy the value straight across.
         */
        private const val PLATE_CONTENT_EXPANDED_FLAG = "extra_is_fines_view_content_expanded"
        /**
         * Read with a default of true in shouldPromotePulsar and only ever written as false, by
         * stopPulsarPromotion.
         */
        private const val PULSAR_PROMOTE_FLAG = "need_to_promote_fines_view_with_pulsar_in_button"
    }

    /**
     * Since a blank amount fails here, a valid meta always has a non-null amount, and the elvis
     * return in showPlate's builder chain never fires for it.
     */
    override fun isValidMeta(meta: MailPaymentsMeta): Boolean =
            super.isValidMeta(meta) && !meta.amount.isNullOrBlank()

    override fun showPlate() {
        // The meta is stored before it is checked, so invalid meta still reaches the click
        // handlers even though nothing is rendered for it.
        paymentsMeta = infoProvider.getPaymentsMeta()

        paymentsMeta?.let {
            val validMeta = if (isValidMeta(it)) it else null

            validMeta?.let {
                // The discount deadline is shown as a dd.MM.yyyy string, or as an empty string
                // when it is missing or not numeric. The expanded flag comes from state, which
                // restoreState may have filled.
                val viewModel = FinesViewModel.Companion.Builder()
                        .setAmount(it.amount ?: return)
                        .setAmountWithDiscount(it.amountWithDiscount)
                        .setDiscountDeadline(formatDate(it.dateDeadlineDiscount))
                        .setDescription(it.articleKoapDescription)
                        .setDocumentNumber(it.CTC)
                        .setViolationPlace(it.violationPlace)
                        .setSkin(plateSkin)
                        .setShowPhotosEnabled(!it.photos.isEmpty())
                        .setPaymentStatus(it.status)
                        .setHasPaymentReceipt(!it.linkReceiptPaid.isNullOrBlank())
                        .setShowExpanded(state.getBoolean(PLATE_CONTENT_EXPANDED_FLAG, false))
                val dateDeadlineDiscount = it.dateDeadlineDiscount
                // The discount holds only when a discounted amount is present and the deadline, in
                // epoch seconds, is still ahead. With a deadline of 1700000000 and a current time
                // of 1699990000, the result is true.
                viewModel.setWithDiscount(!(it.amountWithDiscount.isNullOrBlank()
                                || !isValidDeadline(dateDeadlineDiscount)))

                // A successful payment keeps the discount only if it was made before the discount
                // deadline. When doneDate is missing the current time in epoch seconds stands in
                // for it, so a paid fine with no recorded payment date loses the discount once the
                // deadline passes. Both values are parsed with toLong; a non-numeric doneDate
                // or deadline is logged and the value set above is kept.
                if (it.status == MailPaymentsMeta.Status.SUCCESS && dateDeadlineDiscount != null) {
                    // the payment date is parsed even when there is no discounted amount
                    try {
                        // Example: doneDate 1699000000 and deadline 1700000000 give false for the
                        // comparison, so the result depends only on whether amountWithDiscount is
                        // non-blank. doneDate 1700000000 gives true, and the discount is dropped.
                        viewModel.setWithDiscount( !(it.amountWithDiscount.isNullOrBlank() or
                                ((it.doneDate ?: (System.currentTimeMillis() / 1000).toString())
                                .toLong() >= dateDeadlineDiscount.toLong())))
                    } catch (e: NumberFormatException) {
                        // The exception leaves in place the withDiscount value set before the try
                        // block.
                        log.w("Parsing date failed! Source value: ${it.doneDate}, $dateDeadlineDiscount", e)
                    }
                }

                // logViewShown both displays the built model and logs the event, so calling it is
                // the only step that renders the plate.
                logViewShown(viewModel.build())
            }
        }
    }

    @Analytics
    private fun logViewShown(model: FinesViewModel) {
        // The view is updated before any analytics map is built, so a failure in logging cannot
        // keep the plate from showing.
        view.showFines(model)
        // the short set goes to the general log, the full set to the extended one
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        // Falls back to "unknown" when there is no meta, so the maps never get a null company.
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        // account is nullable, and toString on a null value gives the text "null".
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_shown_Action", params)
            logger.logEventSilently("FinesView_shown_Action", extendedParams)
        }
    }

    /**
     * The pulsar is shown and logged only when shouldPromotePulsar passes. Seeing it does not
     * clear the preference; only a click through onPayClicked does that.
     */
    override fun onPlateSeen() {
        if (shouldPromotePulsar()) {
            view.showPulsar()
            logPulsarView()
        }
    }

    override fun toggleExpanded() {
        // Which event is logged depends on the view's isPlateExpanded value at the moment of the
        // call.
        if (view.isPlateExpanded) {
            // The log methods also run the view change, so collapsing and expanding happen only
            // through them.
            logContentCollapsed()
        } else {
            logContentExpanded()
        }
    }

    @Analytics
    private fun logContentExpanded() {
        // The view is expanded first and the event is logged afterwards, with the same parameter
        // sets as the other plate events.
        view.expandPlate()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_expanded_Action", params)
            logger.logEventSilently("FinesView_expanded_Action", extendedParams)
        }
    }

    @Analytics
    private fun logContentCollapsed() {
        // Collapses the view and then logs the event, mirroring logContentExpanded.
        view.collapsePlate()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_collapsed_Action", params)
            logger.logEventSilently("FinesView_collapsed_Action", extendedParams)
        }
    }

    @Analytics
    override fun onShowPhotosClick() {
        // Photos open only when meta exists, but the event below is logged either way.
        paymentsMeta?.let { view.showPhotos(it.photos) }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_show_photos_Action", params)
            logger.logEventSilently("FinesView_show_photos_Action", extendedParams)
        }
    }

    @Analytics
    override fun onPayClicked(@Analytics.Param fromPulsar: Boolean) {
        paymentsMeta?.let {
            // Goes through the overridable openUrl rather than calling the view directly, so a
            // subclass can change how the payment page opens.
            openUrl(it.paymentURL)
            if (fromPulsar) {
                logPulsarClicked()
                // Clicking the button that carries the promotion switches the promotion off for
                // good, through stopPulsarPromotion.
                stopPulsarPromotion()
            }
        }
        // The pay event is logged even when the meta is null and nothing was opened.
        // pulsar_in_button goes into both maps.
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        val pulsarInButton = fromPulsar.toString()
        extendedParams["pulsar_in_button"] = pulsarInButton
        params["pulsar_in_button"] = pulsarInButton
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_pay_Action", params)
            logger.logEventSilently("FinesView_pay_Action", extendedParams)
        }
    }

    @Analytics
    override fun onFindFinesClick() {
        // The URL comes from the current configuration rather than from the meta, so this action
        // works without any payment meta.
        val config = ConfigurationRepository.from(context).configuration
        view.openPayment(config.gibddPlateUrl)
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_find_fines_Action", params)
            logger.logEventSilently("FinesView_find_fines_Action", extendedParams)
        }
    }

    @Analytics
    override fun onFindOutMoreClicked() {
        // Opens the detailed URL only when meta exists; the event is logged regardless.
        paymentsMeta?.let { view.openPayment(it.detailedURL) }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_find_out_more_Action", params)
            logger.logEventSilently("FinesView_find_out_more_Action", extendedParams)
        }
    }

    @Analytics
    override fun onUpdateStatusClicked() {
        // This asks the provider for fresh meta; the result arrives later through refreshState
        // rather than being returned here.
        infoProvider.requestPaymentMeta()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_update_status_clicked_Action", params)
            logger.logEventSilently("FinesView_update_status_clicked_Action", extendedParams)
        }
    }

    @Analytics
    override fun onPaymentReceiptClicked() {
        paymentsMeta?.let {
            // Nothing opens when the receipt link is null, but the event is still logged.
            it.linkReceiptPaid?.let { receiptUrl -> view.openInBrowser(receiptUrl) }
        }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_show_payment_receipt_Action", params)
            logger.logEventSilently("FinesView_show_payment_receipt_Action", extendedParams)
        }
    }

    /**
     * The view's current expansion is recorded only while the plate is shown. Otherwise the stored
     * value is passed on, so a restored true survives when the plate was never shown, and a plate
     * that never had a value saves false.
     */
    override fun saveState(out: Bundle) {
        if (view.isPlateShown) {
            state.putBoolean(PLATE_CONTENT_EXPANDED_FLAG, view.isPlateExpanded)
        }
        out.putBoolean(PLATE_CONTENT_EXPANDED_FLAG,
                state.getBoolean(PLATE_CONTENT_EXPANDED_FLAG, false))
    }

    override fun restoreState(state: Bundle) {
        // The restored value goes into the presenter's own state and is read back by showPlate
        // when it builds the view model.
        this.state.putBoolean(PLATE_CONTENT_EXPANDED_FLAG,
                state.getBoolean(PLATE_CONTENT_EXPANDED_FLAG, false))
    }

    /**
     * apply writes in the background. Because the flag sits in default shared preferences, later
     * presenter instances also see the promotion as off.
     */
    override fun stopPulsarPromotion() {
        preferences.edit().putBoolean(PULSAR_PROMOTE_FLAG, false).apply()
    }

    /**
     * Does nothing unless the plate is on screen, so a refresh that comes before showPlate leaves
     * the stored meta unchanged.
     */
    override fun refreshState() {
        if (view.isPlateShown) {
            // The old status is captured before the meta is replaced, for the error check and for
            // the change log below.
            val previousStatus = paymentsMeta?.status
            paymentsMeta = infoProvider.getPaymentsMeta()
            val validMeta = paymentsMeta?.let { if (isValidMeta(it)) it else null }

            validMeta?.let {
                when (it.status) {
                    // The boolean tells the view whether the photos action should be offered, just
                    // as setShowPhotosEnabled does in showPlate.
                    MailPaymentsMeta.Status.DEFAULT -> view.showDefaultState(!it.photos.isEmpty())
                    MailPaymentsMeta.Status.AWAITING -> view.showAwaitingState()
                    MailPaymentsMeta.Status.ERROR -> {
                        view.showDefaultState(!it.photos.isEmpty())
                        // The failure message appears only on a change into ERROR. Repeated
                        // refreshes that stay in ERROR keep the default state without showing the
                        // message again.
                        if (previousStatus != MailPaymentsMeta.Status.ERROR) {
                            view.showErrorRes(R.string.mailview_plate_payment_failed)
                        }
                    }
                    MailPaymentsMeta.Status.SUCCESS -> {
                        // Unlike showPlate, this path needs a recorded doneDate and uses a strict
                        // less-than. A missing doneDate or a parse failure leaves paidWithDiscount
                        // false. Example: doneDate 1699000000 and deadline 1700000000 give true
                        // when a discounted amount exists.
                        var paidWithDiscount = false
                        runIfBothNonNull(paymentsMeta?.doneDate, paymentsMeta?.dateDeadlineDiscount,
                            { doneDate, dateDeadlineDiscount ->
                                try {
                                    // `and` does not short-circuit, so both dates are parsed even
                                    // when there is no discounted amount.
                                    paidWithDiscount = !(paymentsMeta?.amountWithDiscount
                                            .isNullOrBlank()) and (doneDate.toLong() < dateDeadlineDiscount.toLong())
                                } catch (e: NumberFormatException) {
                                    log.w("Parsing date failed! Source value: $doneDate, $dateDeadlineDiscount", e)
                                }
                            })
                        // The first argument offers the receipt only when its link is non-blank,
                        // matching setHasPaymentReceipt in showPlate.
                        view.showSuccessState(!it.linkReceiptPaid.isNullOrBlank(), paidWithDiscount)
                    }
                    else -> {
                    }
                }

                // No event is logged when there was no earlier meta. Example: DEFAULT followed by
                // AWAITING logs from DEFAULT to AWAITING, and AWAITING followed by AWAITING logs
                // nothing.
                if (previousStatus != null && it.status != previousStatus) {
                    logStatusChanged(previousStatus, it.status)
                }
            }
        }
    }

    @Analytics
    private fun logStatusChanged(@Analytics.Param from: MailPaymentsMeta.Status,
                                 @Analytics.Param to: MailPaymentsMeta.Status) {
        // Unlike the other events, this one carries from and to instead of status, and both go
        // into the short and the full map.
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        val skin = finePlateSkin
        extendedParams["skin"] = skin
        params["skin"] = skin
        extendedParams["messageId"] = messageId
        extendedParams["account"] = account.toString()
        val fromStatus = from.toString()
        extendedParams["from"] = fromStatus
        params["from"] = fromStatus
        val toStatus = to.toString()
        extendedParams["to"] = toStatus
        params["to"] = toStatus
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesView_status_changed_Action", params)
            logger.logEventSilently("FinesView_status_changed_Action", extendedParams)
        }
    }

    @Analytics
    private fun logPulsarView() {
        // The pulsar events leave out skin and carry only company and status in the short map.
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesViewPulsar_View", params)
            logger.logEventSilently("FinesViewPulsar_View", extendedParams)
        }
    }

    @Analytics
    private fun logPulsarClicked() {
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        val status = paymentStatus.toString()
        extendedParams["status"] = status
        params["status"] = status
        extendedParams["account"] = account.toString()
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("FinesViewPulsarClicked_Action", params)
            logger.logEventSilently("FinesViewPulsarClicked_Action", extendedParams)
        }
    }

    /**
     * Protected and open so that subclasses can replace how the payment URL is opened. The default
     * hands it to the view's openPayment.
     */
    protected open fun openUrl(url: String) {
        view.openPayment(url)
    }

    /**
     * Gives false for a null, non-numeric or past deadline, so any of these turns off the discount
     * in showPlate.
     */
    private fun isValidDeadline(date: String?): Boolean {
        return date?.takeIf { isDateInFuture(it) } != null
    }

    private fun isDateInFuture(date: String) : Boolean {
        // Epoch seconds, the same unit as the meta dates. A deadline of 1700000000 is in the
        // future while now is below that number. A parse failure logs a warning and returns false.
        val now = System.currentTimeMillis() / 1000
        var result = false
        try {
            result = now < date.toLong()
        } catch (e: NumberFormatException) {
            log.w("Parsing date failed! Source value: $date", e)
        }
        return result
    }

    private fun formatDate(date: String?): String {
        if (date == null) {
            return ""
        }
        // Uses the device's default locale and time zone, so the same timestamp can show different
        // days on different devices.
        val formatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        var result = ""
        try {
            // The meta holds seconds, and Date takes milliseconds. For example, 1700000000 becomes
            // 1700000000000 ms and then a dd.MM.yyyy string.
            result = formatter.format(Date(date.toLong() * 1000))
        } catch (e: NumberFormatException) {
            log.w("Parsing date failed! Source value: $date", e)
        }
        return result
    }

    /**
     * Promotion needs an unpaid or failed status, a configured promo for this plate and merchant,
     * and the stored flag still true. Missing meta counts as DEFAULT. The flag defaults to true,
     * so promotion starts on until stopPulsarPromotion clears it.
     */
    private fun shouldPromotePulsar() =
            (paymentsMeta?.status ?: MailPaymentsMeta.Status.DEFAULT).let {
                // AWAITING and SUCCESS block promotion, as does any other status.
                it == MailPaymentsMeta.Status.DEFAULT || it == MailPaymentsMeta.Status.ERROR
            } && hasPulsarPromo() && preferences.getBoolean(PULSAR_PROMOTE_FLAG, true)

    // an empty merchant list promotes the plate for every merchant
    private fun hasPulsarPromo() =
            ConfigurationRepository.from(context)
                    .configuration.promotedByPulsarPlates
                    .any {
                        // Only entries for this plate count. An entry whose merchant list does not
                        // contain merchantId, which may be "unknown", does not match.
                        it.plate == PayFromLetterPlate.FINES_VIEW
                                && (it.allowedMerchants.isEmpty() || it.allowedMerchants.contains(merchantId))
                    }

    @get:Keep
    private val merchantId: String
        get() = paymentsMeta?.merchantId ?: "unknown"

    @get:Keep
    private val finePlateSkin: String
        get() = plateSkin.toString()

    @get:Keep
    private val messageId: String
        get() = infoProvider.getMessageId()

    /**
     * Typed Any because it holds either the enum status or the text "UNKNOWN". Its toString is the
     * value sent to analytics.
     */
    @get:Keep
    private val paymentStatus: Any
        get() = paymentsMeta?.status ?: "UNKNOWN"

    /**
     * Read fresh from the mailbox profile on each access, and may be null.
     */
    @get:Keep
    private val account: String?
        get() = CommonDataManager.from(context).mailboxContext.profile.login

}
