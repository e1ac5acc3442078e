/*
 * Common shape of address-book suggestions: name, email, ranking priority, visibility.
 */
package ru.pelraro.logic.addressbook

interface Suggestion {
    val name: String

    val email: String

    val priority: Int

    val isEmailVisible: Boolean
}
