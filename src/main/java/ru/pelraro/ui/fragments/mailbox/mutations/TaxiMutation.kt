package ru.pelraro.ui.fragments.mailbox.mutations

import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate

class TaxiMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    /**
     * The id passed in doubles as priority; a larger id wins when several mutations are active.
     */
    override val priority: Int get() = mutationId

    override fun dismiss() {
        host.taxiDelegate.removeTaxiView()
    }

    /**
     * Picking this mutation has the delegate show the plate; removing the view is left to
     * dismiss.
     */
    override fun apply() {
        host.taxiDelegate.showPlate()
    }

    override fun isActive(): Boolean {
        return host.taxiDelegate.isTaxiPlateAvailable()
    }

    interface Host {
        val taxiDelegate: TaxiDelegate
    }

}
