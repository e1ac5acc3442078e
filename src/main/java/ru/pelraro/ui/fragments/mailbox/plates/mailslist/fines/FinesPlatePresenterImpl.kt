/*
 * Decides whether a payment metadata record should show as a fines plate in the mail list, and
 * turns it into a FinesViewModel. isAvailable checks the skin, the configuration and the show
 * flag, and requires non-blank payment, amount and detail URLs. convert then builds the view model
 * and stores the meta in lastMeta for subclasses to read. Text lines are picked from the meta by a
 * fixed priority: second-based timestamps are formatted for the default locale, and localized
 * strings are fetched through the view. A pay click opens the payment URL with a tagged query and
 * logs analytics events unless the context is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import android.content.Context
import android.net.Uri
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
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.utils.UriUtils

/**
 * Open so that a subclass can override createViewModel and isAvailable; the view supplies
 * localized strings and opens URLs.
 */
open class FinesPlatePresenterImpl(private val view: FinesPlatePresenter.View,
                                   protected val context: Context): FinesPlatePresenter {

    /**
     * Used only by getAccount, to read the current profile login.
     */
    private val dataManager: CommonDataManager = CommonDataManager.getInstance(context)
    /**
     * Read once at construction; the map subclass also reads its payUrl, limit and showBanner
     * values.
     */
    protected val config: Configuration.MailsListPaymentPlatesConfig = ConfigurationRepositoryImpl.from(context).configuration.mailsListPaymentPlatesConfig
    /**
     * Set on every buildViewModel call, so it holds the most recently converted meta; it stays
     * null until the first conversion.
     */
    protected var lastMeta: MailPaymentsMeta? = null
        private set

    override fun convert(meta: MailPaymentsMeta): FinesViewModel =
            buildViewModel(meta)

    override fun isAvailable(meta: MailPaymentsMeta): Boolean =
            isFinesSkin(meta.skin) && isPaymentPlateEnabled(meta) && meta.show &&
                    !meta.paymentURL.isNullOrBlank() && !meta.amount.isNullOrBlank() && !meta.detailedURL.isNullOrBlank()

    /**
     * Storing lastMeta before delegating means an override of createViewModel already sees the new
     * value.
     */
    fun buildViewModel(meta: MailPaymentsMeta): FinesViewModel {
        lastMeta = meta
        return createViewModel(meta)
    }

    /**
     * The non-null assertions rely on amount being non-null, which isAvailable requires. They also
     * rely on amountWithDiscount being non-null, which isDiscountActive proves through
     * hasNonZeroDigit.
     */
    protected open fun createViewModel(meta: MailPaymentsMeta): FinesViewModel =
        FinesViewModel(
            primaryLineText = getPrimaryLineText(meta),
            secondaryLine = getSecondaryLine(meta),
            paymentStatus = meta.status,
            amount = if (isDiscountActive(meta)) meta.amountWithDiscount!! else meta.amount!!,
            isMapPresented = false
        )

    /**
     * Opens the tagged payment URL first, then logs the same event twice. The public map carries
     * skin, merchant and status; the silent map also carries account and messageId. A missing
     * login becomes the text null in the account entry, and nothing is logged for a DummyContext.
     */
    @Analytics
    override fun onPayClicked(@Analytics.Param messageId: String,
                              @Analytics.Param skin: String,
                              @Analytics.Param merchant: String,
                              @Analytics.Param status: String,
                              paymentUrl: String) {
        view.openPaymentUrl(buildPaymentUrl(paymentUrl))
        val eventParams = LinkedHashMap<String, String>()
        val accountEventParams = LinkedHashMap<String, String>()
        accountEventParams["account"] = getAccount().toString()
        accountEventParams["messageId"] = messageId
        accountEventParams["skin"] = skin
        eventParams["skin"] = skin
        accountEventParams["merchant"] = merchant
        eventParams["merchant"] = merchant
        accountEventParams["status"] = status
        eventParams["status"] = status
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.from(context)
            logger.logEvent("PaymentInListClickPay_Action", eventParams)
            logger.logEventSilently("PaymentInListClickPay_Action", accountEventParams)
        }
    }

    override fun getTransactionInfo(): MailItemTransactionCategory.TransactionInfo? =
            MailItemTransactionCategory.FEES.transactionInfo

    /**
     * Passes the parsed URL to UriUtils.replaceQueryParameter with the key from and the value
     * payment-list.
     */
    private fun buildPaymentUrl(paymentUrl: String): String =
            UriUtils
                    .replaceQueryParameter(Uri.parse(paymentUrl), "from", "payment-list")
                    .toString()

    /**
     * Prefers a non-blank articleKoapDescription, then violationPlace, then an empty string.
     */
    private fun getPrimaryLineText(meta: MailPaymentsMeta) =
            if (!meta.articleKoapDescription.isNullOrBlank())
                meta.articleKoapDescription
            else
                meta.violationPlace ?: ""

    /**
     * The first matching branch wins, so a car number hides license, CTC, date and deadline
     * details. Example: carNumber A1 with dateViolation 86400 gives a1 plus the formatted date;
     * with a blank dateViolation it gives the car-number label plus a1. formatDate here only sees
     * all-digit strings, or a discount deadline that isNotExpired has already parsed.
     */
    private fun getSecondaryLine(meta: MailPaymentsMeta): FinesViewModel.SecondaryLine =
        when {
        !meta.carNumber.isNullOrBlank() ->
            if (meta.dateViolation.isDigitsOnly()) {
                FinesViewModel.SecondaryLine(
                    firstPart = FinesViewModel.Text(meta.carNumber!!.lowercase(Locale.getDefault()), isCarNumber = true),
                    secondPart = FinesViewModel.Text(meta.dateViolation.formatDate())
                )
            } else {
                FinesViewModel.SecondaryLine(
                    firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_car_number)),
                    secondPart = FinesViewModel.Text(meta.carNumber!!.lowercase(Locale.getDefault()), isCarNumber = true)
                )
            }
        !meta.driverLicense.isNullOrBlank() ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_license_template, meta.driverLicense))
            )
        !meta.CTC.isNullOrBlank() ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_ctc_template, meta.CTC))
            )
        meta.dateViolation.isDigitsOnly() ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_violation_date_template,
                                                                        meta.dateViolation.formatDate()))
            )
        !meta.receiver.isNullOrBlank() ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_resolution_number_template, meta.receiver))
            )
        isDiscountActive(meta) ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_pay_until_with_discount_template,
                                                                        meta.dateDeadlineDiscount.formatDate()))
            )
        meta.dateDeadline.isDigitsOnly() ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(view.getFormattedString(R.string.mails_list_fines_pay_until_template,
                                                                        meta.dateDeadline.formatDate()))
            )
        else ->
            FinesViewModel.SecondaryLine(
                firstPart = FinesViewModel.Text(text = "")
            )
    }

    /**
     * True only when the discounted amount has a digit above zero and its deadline is still ahead.
     * Example: an amountWithDiscount of 0.00 fails and 0.50 passes.
     */
    private fun isDiscountActive(meta: MailPaymentsMeta) =
        meta.amountWithDiscount.hasNonZeroDigit()
                && !meta.dateDeadlineDiscount.isNullOrBlank() && meta.dateDeadlineDiscount.isNotExpired()

    /**
     * Null or blank gives false; 123 gives true and 12a gives false.
     */
    private fun String?.isDigitsOnly() = !this.isNullOrBlank() && this.all { it.isDigit() }

    private fun String?.hasNonZeroDigit() = this != null && this.any { it.isDigit() && Character.getNumericValue(it) > 0 }

    // The deadline is a unix timestamp in seconds; an unparsable value counts as expired
    private fun String.isNotExpired() =
        try {
            (System.currentTimeMillis() / 1000) < toLong()
        } catch (e: NumberFormatException) {
            false
        }

    /**
     * Matches only the exact skin string of the FINES_VIEW plate.
     */
    private fun isFinesSkin(skin: String?) = PayFromLetterPlate.FINES_VIEW.skin == skin

    /**
     * All three checks must pass: the plate must be listed in config, and the merchant must be
     * allowed and not blocked.
     */
    private fun isPaymentPlateEnabled(meta: MailPaymentsMeta): Boolean =
        config.containsPlate(PayFromLetterPlate.FINES_VIEW)
                && config.isMerchantAllowed(meta.merchantId)
                && !config.isMerchantBlocked(meta.merchantId)

    /**
     * Null or blank gives an empty string. Otherwise seconds become milliseconds (86400 becomes
     * 86400000), formatted as day, short month and year, with any dots removed. A non-numeric
     * string makes toLong throw.
     */
    private fun String?.formatDate() =
        if (this.isNullOrBlank())
            ""
        else
            this.toLong().times(1000).let {
                SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                    .format(Date(it))
                    .replace(".", "")
            }

    @Keep
    private fun getAccount(): String? {
        return dataManager.mailboxContext.profile.login
    }
}
