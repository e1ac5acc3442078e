/*
 * A mutation that shows the category view through its host whenever the host reports the category
 * visible.
 */
package ru.pelraro.ui.fragments.mailbox.mutations

class CategoryViewMutation(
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
        return host.isCategoryVisible()
    }

    override fun apply() {
        host.showCategory()
    }

    interface Host {
        fun isCategoryVisible(): Boolean

        fun showCategory()
    }

}
