/*
 * Contract between the abandoned-cart plate and its logic: the plate reports pay and show-order
 * clicks, and the presenter drives the plate's states and the payment page through View.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

interface AbandonedCartViewPresenter : PlatePresenter {

    fun onPayClicked(fromPulsar:Boolean)

    fun onShowOrderClicked()

    interface View : PlatePresenter.View {
        fun showCart(model : AbandonedCartViewModel)

        fun showSuccessState(isPaymentReceiptShown : Boolean)

        fun openPaymentPage(url:String)

        fun showDefaultState()

        fun showAwaitingState()
    }

}
