/*
 * Display data for one payment plate, built by the presenter from payment metadata.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments

import ru.pelraro.logic.content.MailPaymentsMeta

data class PaymentsViewModel(
    val primaryText: String?,
    val buttonText: String,
    val paymentStatus: MailPaymentsMeta.Status,
    val previewImageUrl: String?
)
