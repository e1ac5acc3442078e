package ru.pelraro.ui.fragments.mailbox.mutations

import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate

class AbandonedCartViewMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    /**
     * The id passed in doubles as priority, so a larger id wins in applyOneTopPriority.
     */
    override val priority: Int get() = mutationId

    override fun dismiss() {
        host.abandonedCartDelegate.removeCartView()
    }

    override fun isActive(): Boolean {
        return host.abandonedCartDelegate.shouldShowPlate()
    }

    /**
     * Picking this mutation as top priority has the delegate show the plate; removing the view is
     * left to dismiss.
     */
    override fun apply() {
        host.abandonedCartDelegate.showPlate()
    }

    interface Host {
        val abandonedCartDelegate: AbandonedCartViewDelegate
    }

}
