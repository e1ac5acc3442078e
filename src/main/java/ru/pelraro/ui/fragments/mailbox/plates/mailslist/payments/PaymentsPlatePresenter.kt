/*
 * Payments plate presenter contract; its View formats strings and opens urls, and a non-null
 * paymentUrl becomes the plate's transaction icon image.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments

import androidx.annotation.StringRes
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.BasePaymentsPlatePresenter

interface PaymentsPlatePresenter : BasePaymentsPlatePresenter<PaymentsViewModel> {
    interface View {
        fun getString(@StringRes id: Int, vararg args: Any?): String
        fun openUrl(url: String)
    }

    val paymentUrl : String?
}
