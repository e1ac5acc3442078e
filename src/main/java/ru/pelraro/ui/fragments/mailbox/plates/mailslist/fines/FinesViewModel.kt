/*
 * Display data for one fines plate: two text lines, the payment status, the amount string and the
 * map flag.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import ru.pelraro.logic.content.MailPaymentsMeta

data class FinesViewModel(val primaryLineText: String,
                          val secondaryLine: SecondaryLine,
                          val paymentStatus: MailPaymentsMeta.Status,
                          val amount: String,
                          val isMapPresented: Boolean
) {

    /**
     * secondPart is set only in the two car-number branches of the presenter; otherwise it stays
     * null.
     */
    data class SecondaryLine(val firstPart: Text, val secondPart: Text? = null)

    /**
     * isCarNumber is true only for the lowercased car number text.
     */
    data class Text(val text: String = "", val isCarNumber: Boolean = false)
}
