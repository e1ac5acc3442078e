/*
 * Holds the immutable snapshot a fines plate renders: amounts, document and violation details,
 * discount deadline, photo availability, skin, payment status, receipt flag and expanded state.
 * The nested Builder collects values through chained setters, each returning the same builder via
 * apply. build copies them positionally into the constructor. Any field left unset keeps the
 * builder default: false flags, an empty amount, null optional texts, the EXTENDED skin and the
 * DEFAULT status.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailPaymentsMeta

data class FinesViewModel(
    val withDiscount: Boolean,
    val amount: String,
    val amountWithDiscount: String?,
    val documentNumber: String?,
    val description: String?,
    val violationPlace: String?,
    val discountDeadline: String?,
    val showPhotosEnabled: Boolean,
    val skin: Configuration.GibddPlateSkin,
    val paymentStatus: MailPaymentsMeta.Status,
    val hasPaymentReceipt: Boolean,
    val showExpanded: Boolean
) {
    companion object {
        /**
         * Declared inside the companion object, so Kotlin callers reach it as
         * FinesViewModel.Companion.Builder rather than FinesViewModel.Builder.
         */
        class Builder {
            private var withDiscount: Boolean = false
            /**
             * Empty rather than null because the model's amount is non-null. For example,
             * Builder().build() yields amount "", withDiscount false, amountWithDiscount null and
             * skin EXTENDED.
             */
            private var amount: String = ""
            private var amountWithDiscount: String? = null
            private var documentNumber: String? = null
            private var description: String? = null
            private var violationPlace: String? = null
            private var discountDeadline: String? = null
            private var showPhotosEnabled: Boolean = false
            private var skin: Configuration.GibddPlateSkin = Configuration.GibddPlateSkin.EXTENDED
            private var paymentStatus: MailPaymentsMeta.Status = MailPaymentsMeta.Status.DEFAULT
            private var hasPaymentReceipt: Boolean = false
            private var showExpanded: Boolean = false

            fun setWithDiscount(withDiscount: Boolean) = this.apply {
                this.withDiscount = withDiscount
            }
            fun setAmount(amount: String) = this.apply {
                this.amount = amount
            }
            fun setAmountWithDiscount(amountWithDiscount: String?) = this.apply {
                this.amountWithDiscount = amountWithDiscount
            }
            fun setDocumentNumber(documentNumber: String?) = this.apply {
                this.documentNumber = documentNumber
            }
            fun setDescription(description: String?) = this.apply {
                this.description = description
            }
            fun setViolationPlace(violationPlace: String?) = this.apply {
                this.violationPlace = violationPlace
            }
            /**
             * Unlike the other optional text setters, this one takes a non-null String, so it can
             * set a deadline but never put back null; not calling it leaves null.
             */
            fun setDiscountDeadline(discountDeadline: String) = this.apply {
                this.discountDeadline = discountDeadline
            }
            fun setShowPhotosEnabled(showPhotosEnabled: Boolean) = this.apply {
                this.showPhotosEnabled = showPhotosEnabled
            }
            fun setSkin(skin: Configuration.GibddPlateSkin) = this.apply {
                this.skin = skin
            }
            fun setPaymentStatus(status: MailPaymentsMeta.Status) = this.apply {
                this.paymentStatus = status
            }
            fun setHasPaymentReceipt(hasPaymentReceipt: Boolean) = this.apply {
                this.hasPaymentReceipt = hasPaymentReceipt
            }
            fun setShowExpanded(showExpanded: Boolean) = this.apply {
                this.showExpanded = showExpanded
            }
            /**
             * Arguments are positional, so reordering same-typed properties of the data class,
             * such as its String? fields, would still compile but mix up values.
             */
            fun build(): FinesViewModel =
                FinesViewModel(
                    withDiscount,
                    amount,
                    amountWithDiscount,
                    documentNumber,
                    description,
                    violationPlace,
                    discountDeadline,
                    showPhotosEnabled,
                    skin,
                    paymentStatus,
                    hasPaymentReceipt,
                    showExpanded
                )
        }
    }
}
