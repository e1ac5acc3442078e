/*
 * A mutation backed by the host's receipt delegate. It is active while the receipt view is
 * available, is applied by telling the delegate its plate is attached, and is dismissed by
 * removing the receipt view.
 */
package ru.pelraro.ui.fragments.mailbox.mutations

import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate

class ReceiptViewMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    override val priority: Int get() = mutationId

    override fun dismiss() {
        return host.receiptDelegate.removeReceiptView()
    }

    override fun isActive(): Boolean {
        return host.receiptDelegate.isReceiptViewAvailable()
    }

    override fun apply() {
        return host.receiptDelegate.onPlateAttached()
    }

    interface Host {
        val receiptDelegate: ReceiptViewDelegate
    }

}
