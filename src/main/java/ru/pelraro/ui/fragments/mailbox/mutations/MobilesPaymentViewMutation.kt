package ru.pelraro.ui.fragments.mailbox.mutations

import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate

class MobilesPaymentViewMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    override val priority: Int get() = mutationId

    override fun dismiss() {
        return host.mobilesPaymentDelegate.removeView()
    }

    override fun isActive(): Boolean {
        return host.mobilesPaymentDelegate.isAvailable()
    }

    /**
     * Picking this mutation has the delegate show the plate; removing the view is left to
     * dismiss.
     */
    override fun apply() {
        return host.mobilesPaymentDelegate.showPlate()
    }

    interface Host {
        val mobilesPaymentDelegate: MobilesPaymentViewDelegate
    }

}
