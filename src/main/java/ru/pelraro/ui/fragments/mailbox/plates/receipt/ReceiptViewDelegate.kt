/*
 * Connects a mail view fragment to a receipt presenter. The presenter is located through the
 * fragment's context and receives this object as both its info provider and its view. Presenter
 * callbacks build the receipt plate, switch its state, or open payments, attachments and downloads
 * through the fragment. The plate is reported as seen at most once per delegate, and only after
 * that does hiding it stop pulsar promotion.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import com.my.mail.R
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlateDelegate
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewDelegate")
class ReceiptViewDelegate(fragment: MailViewFragment) :
    AbstractPlateDelegate(fragment),
    ReceiptViewPresenter.ReceiptInfoProvider,
    ReceiptViewPresenter.View {

    companion object {
        private val log = Log.getLog(ReceiptViewDelegate::class.java)
    }

    /**
     * Set only by markShown and never reset here, so onPlateSeen fires once at most, and
     * stopPulsarPromotion runs only after the plate was seen.
     */
    private var isViewTracked = false

    private var receiptView: ReceiptView? = null
    override val plate get() = receiptView
    override val presenter get() = receiptPresenter

    /**
     * Created eagerly at construction, so fragment.context is read at that moment.
     */
    private val receiptPresenter: ReceiptViewPresenter = createPresenter()

    /**
     * Returns false with no payments meta; otherwise the configuration must list RECEIPT_VIEW and
     * the presenter must accept the meta.
     */
    fun isReceiptViewAvailable(): Boolean {
        val config = ConfigurationRepository.from(fragment.context).configuration
        val paymentMetaResponse = getPaymentsMeta()
        if (paymentMetaResponse == null) {
            return false
        } else {
            return config.payFromLetterPlates.contains(PayFromLetterPlate.RECEIPT_VIEW) &&
                receiptPresenter.isValidMeta(paymentMetaResponse)
        }
    }

    fun onPlateAttached() {
        receiptPresenter.showPlate()
    }

    /**
     * The old plate is removed first so the container never holds two, and the new one goes in at
     * index 0 so it comes first; in the foreground it is marked seen at once, otherwise onShown
     * does it later.
     */
    override fun showReceipt(model: ReceiptViewModel, showLawyersText: Boolean) {
        val fragmentActivity = fragment.activity
        if (fragmentActivity == null) {
            log.w("Fragment's activity is null!")
            return
        }
        removeReceiptView()
        receiptView = ReceiptView(fragmentActivity).apply {
            setModel(model)
            presenter = receiptPresenter
        }
        fragment.platesContainer.addView(receiptView, 0)
        if (showLawyersText) { fragment.showLawyersText() }
        else { fragment.hideLawyersText() }
        if (fragment.isInForeground) { markShown() }
    }

    /**
     * The URL travels to PaymentActivity under the "extra_url" key.
     */
    override fun openPayment(url: String) {
        val intent = Intent(fragment.context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        fragment.startActivity(intent)
    }

    /**
     * An unknown part id is only logged; a found attachment opens with 0 as the second argument.
     */
    override fun openAttach(partId: String) {
        val attach = fragment.findAttachByPartId(partId)
        if (attach == null) {
            log.w("Receipt view attach must not be null!! Part ID: $partId")
            return
        }

        fragment.openAttachment(attach, 0)
    }

    /**
     * With no context or no download service nothing is enqueued; the notification shows while
     * downloading and after completion.
     */
    override fun downloadReceipt(url: String) {
        val downloadManager = fragment.context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        downloadManager?.enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
    }

    /**
     * This and the other state callbacks do nothing until showReceipt has built a plate.
     */
    override fun showDefaultState(@StringRes buttonTextRes: Int?) {
        receiptView?.showDefaultState(buttonTextRes)
    }

    override fun showAwaitingState() {
        receiptView?.showAwaitingState()
    }

    override fun showSuccessState(hasPaymentReceipt: Boolean) {
        receiptView?.showSuccessState(hasPaymentReceipt)
    }

    /**
     * The lawyers text is looked up in attachContainer, not in platesContainer.
     */
    override fun hideLawyersText() {
        fragment.attachContainer.findViewById<View>(R.id.receipt_view_lawyers_text)
            .visibility = View.GONE
    }

    override val account
        get() = fragment.account

    override fun showPulsar() {
        receiptView?.showPulsar()
    }

    fun onShown() {
        markShown()
    }

    /**
     * Stops pulsar promotion only if the plate had been seen.
     */
    fun destroyView() {
        receiptView?.removePulsar()
        tryNotifyHidden()
    }

    /**
     * Returns the presenter's currentMerchantId as it stands.
     */
    fun getMerchantId() = receiptPresenter.currentMerchantId

    // The pulsar is kept while the activity is only being recreated for a configuration change
    fun releaseIfDetached() {
        // A null activity yields null rather than false, so in that case nothing is released.
        val pulsarShown = receiptView?.isPulsarShown() ?: false
        if (pulsarShown && fragment.activity?.isChangingConfigurations == false) {
            receiptView?.removePulsar()
            tryNotifyHidden()
        }
    }

    fun removeReceiptView() {
        // Detaches the view but keeps the receiptView reference, so state callbacks still reach
        // it.
        receiptView?.let { fragment.platesContainer.removeView(it) }
    }

    private fun tryNotifyHidden() {
        if (isViewTracked) {
            receiptPresenter.stopPulsarPromotion()
        }
    }

    /**
     * This delegate is passed twice, first as ReceiptInfoProvider and then as View.
     */
    private fun createPresenter(): ReceiptViewPresenter {
        return Locator.from(fragment.context)
            .locate(PresenterFactory::class.java)
            .createReceiptViewPresenter(
                this,
                this,
                fragment.context
            )
    }

    private fun markShown() {
        // View.isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        if (receiptView?.isShown == true && !isViewTracked) {
            isViewTracked = true
            receiptPresenter.onPlateSeen()
        }
    }
}
