/*
 * Connects a mail view fragment to a fines presenter, which is built through the Locator-provided
 * PresenterFactory with this delegate passed as both its info provider and its view. The presenter
 * then calls back into showFines, the state methods and the payment or photo launchers. showFines
 * swaps in a fresh FinesView at index 0 of the plates container. The shownReported flag ensures
 * onPlateSeen is sent once, and lets a later hide stop the pulsar promotion.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Intent
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlateDelegate
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.ui.photos.ImageViewerActivity
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "FinesViewDelegate", logLevel = Level.D)
class FinesViewDelegate(fragment: MailViewFragment)
    : AbstractPlateDelegate(fragment), PlatePresenter.InfoProvider, FinesViewPresenter.View {

    private var view: FinesView? = null
    /**
     * Built during construction, so the fragment's context is read as soon as the delegate is
     * created, before any plate exists.
     */
    override val presenter: FinesViewPresenter = createPresenter()

    /**
     * Set once the presenter has been told the plate is on screen, and never reset, so that report
     * goes out at most once per delegate. It also gates stopPulsarPromotion in notifyHidden.
     */
    private var shownReported = false

    /**
     * True only when payments meta exists, the configuration lists FINES_VIEW among
     * pay-from-letter plates, and the presenter accepts that meta. A null meta yields false
     * without checking the plate list.
     */
    val isFinesViewAvailable: Boolean
        get() {
            val configurationProvider = ConfigurationRepository.from(fragment.context)
            val configuration = configurationProvider.configuration
            return getPaymentsMeta()?.let {
                configuration.payFromLetterPlates.contains(PayFromLetterPlate.FINES_VIEW) && presenter.isValidMeta(it)
            } ?: false
        }

    fun showPlate() {
        presenter.showPlate()
    }

    override fun showFines(model: FinesViewModel) {
        val context = fragment.activity
        // No view can be built without an attached activity, so this model is dropped with only a
        // warning.
        if (context == null) {
            LOG.w("Fragment's activity is null!")
        } else {
            // Removing the previous plate first keeps a single fines plate in the container when
            // the presenter pushes a new model.
            removeFinesView()
            view = FinesView(context).also {
                it.model = model
                it.presenter = presenter
            }
            fragment.platesContainer.addView(view, 0)
            // While the fragment is in the background, the seen report waits for onViewShown
            // instead.
            if (fragment.isInForeground) {
                notifyShown()
            }
        }
    }

    override fun showDefaultState(showPhotoButton: Boolean) {
        view?.showDefaultState(showPhotoButton)
    }

    override fun showAwaitingState() {
        view?.showAwaitingState()
    }

    override fun showSuccessState(hasPaymentReceipt: Boolean, paidWithDiscount: Boolean) {
        view?.showSuccessState(hasPaymentReceipt, paidWithDiscount)
    }

    override fun openPayment(url: String) {
        val intent = Intent(fragment.context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        fragment.startActivity(intent)
    }

    override fun showPhotos(photos: List<String>) {
        val intent = ImageViewerActivity.createIntent(fragment.context, photos)

        fragment.startActivity(intent)
    }

    override fun showPulsar() {
        view?.showPromo()
    }

    override val plate: FinesView?
        get() = view

    fun onViewShown() {
        notifyShown()
    }

    fun detachView() {
        view?.removePromo()
        notifyHidden()
    }

    fun getMerchantId(): String? = presenter.currentMerchantId

    fun onFragmentDestroy() {
        view?.let {
            // A configuration change recreates the screen, so the promo is kept in that case
            if (it.isPromoShown() && fragment.activity?.isChangingConfigurations == false) {
                view?.removePromo()
                notifyHidden()
            }
        }
    }

    /**
     * Does nothing when no plate has been built yet.
     */
    fun removeFinesView() {
        if (view != null) {
            fragment.platesContainer.removeView(view)
        }
    }

    /**
     * A plate hidden before it was ever reported as seen triggers no stopPulsarPromotion call.
     */
    private fun notifyHidden() {
        if (shownReported) {
            presenter.stopPulsarPromotion()
        }
    }

    private fun createPresenter(): FinesViewPresenter =
        Locator.from(fragment.context)
            .locate(PresenterFactory::class.java)
            .createFinesViewPresenter(this, this, fragment.context)

    /**
     * isShown is false unless the view is attached and it and every ancestor are visible, so a
     * plate added to a hidden container is not reported. The flag keeps showFines and onViewShown
     * from reporting twice.
     */
    private fun notifyShown() {
        val finesView = view
        if (finesView != null && finesView.isShown && !shownReported) {
            shownReported = true
            presenter.onPlateSeen()
        }
    }

    companion object {

        private val LOG = Log.getLog(FinesViewDelegate::class.java)
    }

}
