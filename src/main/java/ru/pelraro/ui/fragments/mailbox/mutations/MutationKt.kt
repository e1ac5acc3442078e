/*
 * Applies only the highest-priority active mutation. On ties the earliest in the list wins, and if
 * none is active nothing happens.
 */
@file:JvmName("MutationKt")

package ru.pelraro.ui.fragments.mailbox.mutations

fun List<Mutation>.applyOneTopPriority() {
    filter(Mutation::isActive)
        .sortedByDescending(Mutation::priority)
        .firstOrNull()
        ?.apply()
}
