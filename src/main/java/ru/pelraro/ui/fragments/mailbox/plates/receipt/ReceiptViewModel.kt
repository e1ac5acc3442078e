/*
 * Holds the values one receipt plate displays, with value equality and hashing over all eight
 * constructor properties. The nested Builder only declares defaults: empty amount and account,
 * DEFAULT status and the show-receipt button text.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import androidx.annotation.StringRes
import com.my.mail.R
import ru.pelraro.logic.content.MailPaymentsMeta.Status

class ReceiptViewModel(
    val amount: String,
    val account: String,
    val period: String?,
    val payer: String?,
    @StringRes val buttonTextRes: Int?,
    val paymentStatus: Status,
    val hasPaymentReceipt: Boolean,
    val showExpanded: Boolean
) {

    companion object {
        class Builder {
            private var amount = ""
            private var account = ""
            private var paymentStatus: Status = Status.DEFAULT
            @StringRes
            private var buttonTextRes: Int = R.string.receipt_view_show_receipt
        }
    }

    /**
     * Compares the same eight properties that hashCode mixes, so equal models always hash equally.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiptViewModel) return false
        return amount == other.amount &&
            account == other.account &&
            period == other.period &&
            payer == other.payer &&
            buttonTextRes == other.buttonTextRes &&
            paymentStatus == other.paymentStatus &&
            hasPaymentReceipt == other.hasPaymentReceipt &&
            showExpanded == other.showExpanded
    }

    /**
     * Each step multiplies by 31 and adds the next hash; null period, payer or buttonTextRes add
     * 0. With hasPaymentReceipt true and showExpanded false, the last two steps give 31 * (31 * r
     * + 1) + 0.
     */
    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + account.hashCode()
        result = 31 * result + period.hashCode()
        result = 31 * result + payer.hashCode()
        result = 31 * result + buttonTextRes.hashCode()
        result = 31 * result + paymentStatus.hashCode()
        result = 31 * result + (if (hasPaymentReceipt) 1 else 0)
        result = 31 * result + (if (showExpanded) 1 else 0)
        return result
    }

    override fun toString(): String {
        // buttonTextRes is printed under the label showReceiptButtonText.
        return "ReceiptViewModel(" +
            "amount=$amount," +
            " account=$account," +
            " period=$period," +
            " payer=$payer," +
            " showReceiptButtonText=$buttonTextRes," +
            " paymentStatus=$paymentStatus," +
            " hasPaymentReceipt=$hasPaymentReceipt," +
            " showExpanded=$showExpanded)"
    }
}
