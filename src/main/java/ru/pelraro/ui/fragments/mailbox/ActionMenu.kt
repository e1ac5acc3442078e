/*
 * Holds a menu as a list of items, each with an action, a visibility level, a callback and one
 * level of sub-items, and routes a selected id to the matching callback.
 */
package ru.pelraro.ui.fragments.mailbox

import androidx.annotation.StringRes

data class ActionMenu(val items: List<Item>) {
    enum class VisibilityType {
        ALWAYS_SHOWN,
        IF_ROOM,
        ALWAYS_HIDDEN
    }

    data class Item(
        val id: Int,
        val action: Action,
        val subItems: List<Item>,
        val visibilityType: VisibilityType,
        val callback: () -> Unit
    )

    data class Action(val name: String, @StringRes val titleResId: Int)

    /**
     * Checks top-level items in order, and each item's sub-items right after it; the first id
     * match runs its callback and returns true, so duplicate ids resolve to the earliest one.
     */
    fun performItemAction(id: Int): Boolean {
        items.forEach { item ->
            if (item.id == id) {
                item.callback()
                return true
            }

            item.subItems.forEach { subItem ->
                if (subItem.id == id) {
                    subItem.callback()
                    return true
                }
            }
        }

        return false
    }
}
