package ru.pelraro.ui.fragments.mailbox.mutations

import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate

class FinesViewMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    /**
     * The id passed in doubles as priority; a larger id wins when several mutations are active.
     */
    override val priority: Int get() = mutationId

    override fun dismiss() {
        host.finesDelegate.removeFinesView()
    }

    override fun isActive(): Boolean {
        return host.finesDelegate.isFinesViewAvailable
    }

    /**
     * Picking this mutation has the delegate show the plate; removing the view is left to
     * dismiss.
     */
    override fun apply() {
        host.finesDelegate.showPlate()
    }

    interface Host {
        val finesDelegate: FinesViewDelegate
    }

}
