/*
 * Contract a payment plate relies on to check whether meta is available, convert meta into model
 * type T, handle a pay click and supply fallback transaction info.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MailPaymentsMeta

interface BasePaymentsPlatePresenter<out T> {

    fun isAvailable(meta: MailPaymentsMeta) : Boolean

    fun onPayClicked(messageId: String, skin: String, merchant: String, status: String, paymentUrl: String)

    fun convert(meta: MailPaymentsMeta) : T

    fun getTransactionInfo(): MailItemTransactionCategory.TransactionInfo?
}
