/*
 * Defines the contract between the fines plate and its presenter. The presenter receives the
 * plate's click events, and View lets it render a model, switch between default, awaiting and
 * success states, and open payment or photo screens.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

interface FinesViewPresenter : PlatePresenter {

    fun onPayClicked(fromPulsar: Boolean)

    fun onShowPhotosClick()

    fun onFindFinesClick()

    interface View: PlatePresenter.View {
        fun showFines(model: FinesViewModel)
        fun showAwaitingState()
        fun showDefaultState(showPhotoButton: Boolean)
        fun showSuccessState(hasPaymentReceipt: Boolean, paidWithDiscount: Boolean)
        fun openPayment(url: String)
        fun showPhotos(photos: List<String>)
    }
}
