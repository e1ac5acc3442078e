/*
 * Combines the host interfaces of all seven listed mutations, so one object can host each of them.
 */
package ru.pelraro.ui.fragments.mailbox.mutations

interface MailViewMutationHost :
    AbandonedCartViewMutation.Host,
    CategoryViewMutation.Host,
    FinesViewMutation.Host,
    MobilesPaymentViewMutation.Host,
    NotificationFilterPromoMutation.Host,
    ReceiptViewMutation.Host,
    TaxiMutation.Host
