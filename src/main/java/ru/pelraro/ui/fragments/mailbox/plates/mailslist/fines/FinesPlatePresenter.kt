/*
 * Defines the presenter contract for fines plates, typed to FinesViewModel. Its View lets the
 * presenter open a payment URL and format string resources.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import androidx.annotation.StringRes
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.BasePaymentsPlatePresenter

interface FinesPlatePresenter : BasePaymentsPlatePresenter<FinesViewModel> {

    interface View {
        fun openPaymentUrl(url: String)
        fun getFormattedString(@StringRes id: Int, vararg args: Any?): String
    }
}
