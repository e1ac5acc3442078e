/*
 * Places the abandoned-cart payment plate in a mail view fragment's plates container and relays
 * between that plate and its presenter. The presenter is built at construction from the fragment's
 * locator, with this delegate as both its view and its info provider. It calls back showCart and
 * the state methods, and showCart builds a fresh plate at the top of the container. Fragment show,
 * hide and release events drive a one-time impression report and the matching stop of pulsar
 * promotion.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Intent
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlateDelegate
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "AbandonedCartViewDelegate")
class AbandonedCartViewDelegate(fragment: MailViewFragment)
    : AbstractPlateDelegate(fragment), PlatePresenter.InfoProvider, AbandonedCartViewPresenter.View {

    /**
     * Built during construction through createPresenter, before any other member of this delegate
     * runs.
     */
    private val cartPresenter: AbandonedCartViewPresenter = createPresenter()
    /**
     * Current plate; null until the first showCart, and replaced by each later one.
     */
    private var view: AbandonedCartView? = null
    // Set once the shown plate has been reported to the presenter
    private var attached = false

    override val plate: AbandonedCartView?
        get() = view

    override val presenter: AbandonedCartViewPresenter
        get() = cartPresenter

    fun shouldShowPlate(): Boolean {
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        // Missing payments meta means no plate. Otherwise the configuration must list
        // ABANDONED_CART_VIEW and the presenter must accept the meta.
        return getPaymentsMeta()?.let {
            configuration.payFromLetterPlates.contains(PayFromLetterPlate.ABANDONED_CART_VIEW) && cartPresenter.isValidMeta(it)
        } ?: false
    }

    fun showPlate() {
        cartPresenter.showPlate()
    }

    override fun showCart(model: AbandonedCartViewModel) {
        val context = fragment.activity
        // Without an activity there is no context to build the view, so the model is dropped.
        if (context == null) {
            LOG.w("Fragment's activity is null!")
            return
        }
        // Drops any earlier plate, so repeated showCart calls leave a single cart plate in the
        // container.
        removeCartView()
        val cartView = AbandonedCartView(context)
        cartView.setModel(model)
        cartView.presenter = cartPresenter
        this.view = cartView
        // Index 0 puts the plate above any plates already in the container.
        fragment.platesContainer.addView(cartView, 0)
        // In the background the impression waits for onFragmentShown.
        if (fragment.isInForeground) {
            trackImpressionIfShown()
        }
    }

    override fun showDefaultState() {
        view?.showDefaultState()
    }

    override fun showAwaitingState() {
        view?.showAwaitingState()
    }

    override fun showSuccessState(isPaymentReceiptShown: Boolean) {
        view?.showSuccessState(isPaymentReceiptShown)
    }

    override fun openPaymentPage(url: String) {
        val intent = Intent(fragment.context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        fragment.startActivity(intent)
    }

    override fun showPulsar() {
        view?.showPulsar()
    }

    fun onFragmentShown() {
        trackImpressionIfShown()
    }

    fun onFragmentHidden() {
        view?.removePulsar()
        stopPresenterIfTracked()
    }

    fun getMerchantId(): String? {
        return cartPresenter.currentMerchantId
    }

    fun releaseIfNotRotating() {
        // Acts only while the pulsar is up. A null activity or a configuration change in progress
        // leaves both the pulsar and the presenter untouched.
        if (view?.isPulsarShown() == true) {
            val activity = fragment.activity
            if (activity != null && !activity.isChangingConfigurations) {
                view?.removePulsar()
                stopPresenterIfTracked()
            }
        }
    }

    private fun createPresenter(): AbandonedCartViewPresenter {
        return Locator.from(fragment.context).locate<PresenterFactory>(PresenterFactory::class.java).createAbandonedCartViewPresenter(this, this, fragment.context)
    }

    /**
     * The presenter is stopped only if an impression was recorded, keeping stopPulsarPromotion paired with
     * that impression.
     */
    private fun stopPresenterIfTracked() {
        if (attached) {
            cartPresenter.stopPulsarPromotion()
        }
    }

    private fun trackImpressionIfShown() {
        val cartView = view
        // isShown needs the plate attached and visible along with its ancestors. The attached flag
        // makes onPlateSeen fire at most once per delegate.
        if (cartView?.isShown == true && !attached) {
            attached = true
            cartPresenter.onPlateSeen()
        }
    }

    fun removeCartView() {
        view?.let {
            fragment.platesContainer.removeView(it)
        }
    }

    companion object {
        private val LOG = Log.getLog(AbandonedCartViewDelegate::class.java)
    }

}
