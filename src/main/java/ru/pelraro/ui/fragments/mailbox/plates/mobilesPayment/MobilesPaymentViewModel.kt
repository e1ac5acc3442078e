/*
 * Immutable display data that MobilesPaymentView binds into the payment plate.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

data class MobilesPaymentViewModel(
    val rechargeThreshold: String,
    val phoneNumber: String,
    val providerLogoUrl: String?,
    val showExpanded: Boolean
)
