/*
 * Decides whether a payment plate can be shown for a mail item, and turns its payment metadata
 * into a view model with title, button text, status and preview image. isAvailable filters by
 * skin, plate config, merchant allow and block lists, and required fields. buildViewModel, also
 * reached through convert, stores the meta in lastMeta, which getTransactionInfo and paymentUrl
 * read later. Both therefore return null until a model has been built. A pay click opens the
 * payment URL with a "from" parameter and logs analytics.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments

import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.MailItemTransactionCategory.FINANCE
import ru.pelraro.logic.content.MailItemTransactionCategory.ORDER
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.PayFromLetterPlate.ABANDONED_CART_VIEW
import ru.pelraro.logic.content.PayFromLetterPlate.MOBILES_PAYMENT_VIEW
import ru.pelraro.logic.content.PayFromLetterPlate.RECEIPT_VIEW
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.utils.UriUtils

class PaymentsPlatePresenterImpl(
    private val view: PaymentsPlatePresenter.View,
    private val appContext: Context
) : PaymentsPlatePresenter {

    private val platesConfig = ConfigurationRepositoryImpl.from(appContext).configuration.mailsListPaymentPlatesConfig
    private val dataManager = CommonDataManager.getInstance(appContext)
    /**
     * Holds the most recently converted meta; only buildViewModel sets it.
     */
    private var lastMeta: MailPaymentsMeta? = null

    override fun convert(meta: MailPaymentsMeta): PaymentsViewModel {
        return buildViewModel(meta)
    }

    override fun isAvailable(meta: MailPaymentsMeta): Boolean {
        // Each step either passes the meta on or turns it into null, so the plate is available
        // only if every check passes. Amount may be blank only for the mobile skin, because
        // buildButtonText needs it for the other skins.
        return meta
            .takeIf { isKnownSkin(it.skin) }
            ?.takeIf(::isPlateAvailable)
            ?.takeIf { it.show }
            ?.takeIf { it.paymentURL.isNotBlank() }
            ?.takeIf { it.amount.isNullOrBlank().not() || it.skin == MOBILES_PAYMENT_VIEW.skin }
            ?.takeIf { it.detailedURL.isNotBlank() } != null
    }

    fun buildViewModel(meta: MailPaymentsMeta): PaymentsViewModel {
        lastMeta = meta
        return PaymentsViewModel(
            primaryText = buildTitle(meta),
            buttonText = buildButtonText(meta),
            paymentStatus = meta.status,
            previewImageUrl = meta.takeIf { platesConfig.paymentsEnabled }?.previewImage
        )
    }

    @Analytics
    override fun onPayClicked(
        @Analytics.Param messageId: String,
        @Analytics.Param skin: String,
        @Analytics.Param merchant: String,
        @Analytics.Param status: String,
        paymentUrl: String
    ) {
        view.openUrl(buildPaymentUrl(paymentUrl))
        val context = getContext()
        val params = mapOf("skin" to skin,
            "merchant" to merchant,
            "status" to status)
        val fullParams = mapOf("account" to getAccount(),
            "messageId" to messageId,
            "skin" to skin,
            "merchant" to merchant,
            "status" to status)
        // Logging is skipped for a DummyContext. The visible event leaves out account and
        // messageId, which only the silent event carries.
        if (context !is DummyContext) {
            val logger = AnalyticsLogger.getInstance(context)
            logger.logEvent("PaymentInListClickPay_Action", params)
            logger.logEventSilently("PaymentInListClickPay_Action", fullParams)
        }
    }

    /**
     * Sets the "from" query parameter to "payment-list" on the parsed URL.
     */
    private fun buildPaymentUrl(url: String): String =
        UriUtils.replaceQueryParameter(Uri.parse(url), "from", "payment-list").toString()

    /**
     * Receipt and mobile skins map to the finance category, and abandoned cart maps to the order
     * category. The result is null when no meta has been built or the skin is unknown.
     */
    override fun getTransactionInfo() = lastMeta?.skin.let {
        when (it) {
            RECEIPT_VIEW.skin -> FINANCE.transactionInfo
            ABANDONED_CART_VIEW.skin -> ORDER.transactionInfo
            MOBILES_PAYMENT_VIEW.skin -> FINANCE.transactionInfo
            else -> null
        }
    }

    /**
     * Returns the provider logo of the last meta, and only for the mobile skin; otherwise it is
     * null.
     */
    override val paymentUrl get() = if (lastMeta?.skin == MOBILES_PAYMENT_VIEW.skin) {
        lastMeta?.providerLogo
    } else {
        null
    }

    private fun buildTitle(meta: MailPaymentsMeta): String? {
        return when (meta.skin) {
            RECEIPT_VIEW.skin -> buildReceiptTitle(meta)
            ABANDONED_CART_VIEW.skin -> buildAbandonedCartTitle(meta)
            MOBILES_PAYMENT_VIEW.skin -> buildMobilePaymentMessage(meta)
            else -> null
        }
    }

    private fun buildReceiptTitle(meta: MailPaymentsMeta): String? {
        // The first non-blank field wins: the address as it is, then the period or the payer put
        // into templates, and finally the description, which may be null.
        return when {
            meta.address.isNullOrBlank().not() -> meta.address
            meta.period.isNullOrBlank().not() -> view.getString(R.string.receipt_view_period_with_template, meta.period)
            meta.payer.isNullOrBlank().not() -> view.getString(R.string.receipt_view_payer_with_template, meta.payer)
            else -> meta.description
        }
    }

    private fun buildAbandonedCartTitle(meta: MailPaymentsMeta): String? {
        return when {
            meta.description.isNullOrBlank().not() -> meta.description
            meta.receiver.isNullOrBlank().not() -> view.getString(R.string.abandoned_cart_view_order_number_template, meta.receiver)
            else -> null
        }
    }

    private fun buildMobilePaymentMessage(meta: MailPaymentsMeta): String? {
        // Needs a phone and a threshold with at least one digit. For example, "100" qualifies but
        // "-" does not, and then there is no title.
        return if (meta.phone.isNullOrBlank().not() && !meta.rechargeThreshold.isNullOrBlank() && meta.rechargeThreshold.containsDigit()) {
            view.getString(R.string.mobiles_payment_plate_message_template, meta.phone, meta.rechargeThreshold)
        } else {
            null
        }
    }

    private fun String.containsDigit() = any(Char::isDigit)

    private fun buildButtonText(meta: MailPaymentsMeta): String {
        return if (meta.skin == MOBILES_PAYMENT_VIEW.skin) {
            view.getString(R.string.mobiles_payment_view_refill)
        } else {
            // This relies on isAvailable having rejected a null or blank amount for non-mobile
            // skins. Converting an unchecked meta with a null amount throws.
            view.getString(R.string.mails_list_payment_plate_pay_text, meta.amount!!)
        }
    }

    private fun isKnownSkin(skin: String?) =
        RECEIPT_VIEW.skin == skin
                || ABANDONED_CART_VIEW.skin == skin
                || MOBILES_PAYMENT_VIEW.skin == skin

    /**
     * The plate type must be enabled in the config, and the merchant must be allowed and not
     * blocked. An unknown skin gives null from from(), so the check fails.
     */
    private fun isPlateAvailable(meta: MailPaymentsMeta) =
        PayFromLetterPlate.from(meta.skin)?.let(platesConfig::containsPlate) == true
                && platesConfig.isMerchantAllowed(meta.merchantId)
                && platesConfig.isMerchantBlocked(meta.merchantId).not()

    @Keep
    private fun getAccount(): String =
        with(dataManager.mailboxContext.profile) {
            login
        }

    @Keep
    private fun getContext(): Context = appContext
}
