/*
 * Links a mail view fragment to the mobile payment plate by acting as the presenter's view and
 * info provider. The presenter comes from the Locator's PresenterFactory. isAvailable decides
 * whether the plate may appear. showPlate asks the presenter, which calls back showModel to build
 * the view and insert it at the top of the fragment's plates container. The impressionSent flag is
 * shared by notifyShown and stopPulsar, so the pulsar promotion is only stopped after an
 * impression has been reported.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Intent
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlateDelegate
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "MobilesPaymentViewDelegate")
class MobilesPaymentViewDelegate(fragment: MailViewFragment) : AbstractPlateDelegate(fragment),
    PlatePresenter.InfoProvider,
    MobilesPaymentViewPresenter.View {

    /**
     * Created once during construction from fragment.context, with this delegate passed as both
     * the view and the info provider.
     */
    override val presenter: MobilesPaymentViewPresenter = createPresenter()
    override val plate: MobilesPaymentView?
        get() = plateView
    private var plateView: MobilesPaymentView? = null

    private var impressionSent = false

    fun isAvailable(): Boolean {
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        val modelMeta = getPaymentsMeta()
        // All three must hold, and isValidMeta runs only when the meta is non-null and the
        // configuration lists this plate.
        return modelMeta != null && configuration.payFromLetterPlates.contains(PayFromLetterPlate.MOBILES_PAYMENT_VIEW) &&
                presenter.isValidMeta(modelMeta)
    }

    fun showPlate() {
        presenter.showPlate()
    }

    override fun showModel(model: MobilesPaymentViewModel) {
        val activity = fragment.activity ?: run {
            log.w("Fragment's activity is null!")
            return
        }

        // Drops any earlier plate so the container never holds two.
        removeView()

        val view = MobilesPaymentView(activity).apply {
            setModel(model)
            presenter = this@MobilesPaymentViewDelegate.presenter
        }
        this.plateView = view
        // Index 0 places the plate before every other plate already in the container.
        fragment.platesContainer.addView(view, 0)
        if (fragment.isInForeground) {
            // When the fragment is not in the foreground, the impression waits for a later
            // onViewShown call.
            notifyShown()
        }
    }

    override fun openUrl(url: String) {
        val intent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
            .putExtra("extra_url", url)
        fragment.activity?.startActivity(intent)
    }

    override fun showPulsar() {
        plateView?.showPulsar()
    }

    fun onViewShown() {
        notifyShown()
    }

    fun removePulsar() {
        plateView?.removePulsar()
        // The presenter is told to stop the promotion only if an impression was already reported.
        stopPulsar()
    }

    fun getMerchantId(): String? {
        return presenter.currentMerchantId
    }

    // Drops the pulsar unless the activity is only being recreated
    fun onStop() {
        // Copied to a local so the null check and the visibility call use the same instance.
        val plateView = plateView
        if (plateView != null && plateView.isPulsarVisible()) {
            val activity = fragment.activity
            if (activity != null && !activity.isChangingConfigurations) {
                removePulsar()
            }
        }
    }

    fun removeView() {
        plateView?.let {
            // plateView keeps referring to the detached view until showModel replaces it.
            fragment.platesContainer.removeView(it)
        }
    }

    private fun createPresenter() =
        Locator.from(fragment.context).locate(PresenterFactory::class.java)
            .createMobilesPaymentViewPresenter(this, this, fragment.context)

    // Notifies the presenter only once, when the plate is actually visible
    private fun notifyShown() {
        plateView?.let { plate ->
            if (plate.isShown && !impressionSent) {
                impressionSent = true
                presenter.onPlateSeen()
            }
        }
    }

    private fun stopPulsar() {
        if (impressionSent) {
            presenter.stopPulsarPromotion()
        }
    }

    companion object {

        private val log = Log.getLog(MobilesPaymentViewDelegate::class.java)
    }
}
