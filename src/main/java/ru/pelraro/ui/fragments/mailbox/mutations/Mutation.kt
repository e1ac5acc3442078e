/*
 * The contract for a view change that is chosen by priority while active.
 */
package ru.pelraro.ui.fragments.mailbox.mutations

interface Mutation {

    val priority: Int

    fun isActive(): Boolean

    fun apply()

    fun dismiss()

}
