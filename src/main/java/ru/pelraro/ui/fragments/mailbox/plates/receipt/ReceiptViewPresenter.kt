/*
 * Defines how the receipt presenter and its view work together: the presenter handles pay and
 * show-receipt clicks and reads the account from its info provider. It drives the view through
 * state and navigation callbacks.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import androidx.annotation.StringRes
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

interface ReceiptViewPresenter : PlatePresenter {

    fun onPayClicked(fromPulsar: Boolean)
    fun onShowReceiptClick()

    interface ReceiptInfoProvider : PlatePresenter.InfoProvider {
        val account: String
    }

    interface View : PlatePresenter.View {
        fun showReceipt(model: ReceiptViewModel, showLawyersText: Boolean)
        fun openPayment(url: String)
        fun openAttach(partId: String)
        fun downloadReceipt(url: String)
        fun showDefaultState(@StringRes buttonTextRes: Int?)
        fun showAwaitingState()
        fun showSuccessState(hasPaymentReceipt: Boolean)
        fun hideLawyersText()
    }
}
