/*
 * A suggestion for one's own address, given maximal priority.
 */
package ru.pelraro.logic.addressbook

data class EmailToMyselfSuggestion @JvmOverloads constructor(override val email: String, override var isEmailVisible: Boolean = false) : Suggestion {

    /**
     * This is the part before '@'; an email without '@' throws here.
     */
    override val name: String
        get() = email.substring(0, email.indexOf('@'))

    override val priority: Int
        get() = Integer.MAX_VALUE
}
