package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * Presenter for the mobile payment plate; onPayClicked(false) is sent from the action button and
 * onPayClicked(true) from the pulsar.
 */
interface MobilesPaymentViewPresenter : PlatePresenter {
    fun onPayClicked(fromPulsar: Boolean)

    interface View : PlatePresenter.View {
        fun showModel(model: MobilesPaymentViewModel)
        fun openUrl(url: String)
    }
}
