/*
 * A mutation that shows the notification filter promo through its host while the host reports the
 * promo visible.
 */
package ru.pelraro.ui.fragments.mailbox.mutations

class NotificationFilterPromoMutation(
    private val mutationId: Int,
    private val host: Host
) : Mutation {

    override val priority: Int get() = mutationId

    /**
     * This mutation leaves dismissal empty, so nothing is undone when another mutation wins.
     */
    override fun dismiss() {
    }

    override fun isActive(): Boolean {
        return host.isPromoVisible()
    }

    override fun apply() {
        host.showPromo()
    }

    interface Host {
        fun isPromoVisible(): Boolean

        fun showPromo()
    }

}
