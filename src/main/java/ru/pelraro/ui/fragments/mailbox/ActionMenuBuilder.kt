/*
 * Builds an ActionMenu from actions registered through addItem. The layout is chosen by the
 * configured order for this bar place, if one exists; otherwise it follows the registration order.
 * Each action's visibility comes from its entry in that order or from its own registration. Ids
 * are assigned during build, so callers must register every action before calling build.
 */
package ru.pelraro.ui.fragments.mailbox

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.ui.fragments.mailbox.ActionMenu.Action
import ru.pelraro.ui.fragments.mailbox.ActionMenu.VisibilityType

class ActionMenuBuilder(
    private val configuration: Configuration,
    private val barPlace: BarPlace
) {

    private data class SupportedItem(
        val action: Action,
        val subItems: List<SupportedSubItem>,
        val visibilityType: VisibilityType,
        val callback: () -> Unit = {}
    )

    private data class SupportedSubItem(
        val action: Action,
        val callback: () -> Unit
    )

    /**
     * Registration order here sets the default menu order, and it is the pool that the configured
     * order picks from by action name.
     */
    private val supportedItems = mutableListOf<SupportedItem>()

    /**
     * Returns the builder so calls can be chained; registered items never carry sub-items.
     */
    fun addItem(action: Action, visibilityType: VisibilityType, callback: () -> Unit): ActionMenuBuilder {
        supportedItems.add(SupportedItem(action, emptyList(), visibilityType, callback))
        return this
    }

    /**
     * The configuration lookup is keyed by the bar place given to the constructor; with no entry
     * for it, each item keeps the visibility it was registered with.
     */
    fun build(): ActionMenu {
        val barActionsOrder = configuration.barActionsOrders[barPlace]
        val items = if (barActionsOrder != null) {
            buildFromOrder(barActionsOrder)
        } else {
            buildDefaultItems()
        }

        return ActionMenu(items)
    }

    private fun buildFromOrder(order: Configuration.BarActionsOrder): List<ActionMenu.Item> {
        // Shared by every createItem call, so ids keep increasing across the primary, secondary
        // and overflow groups.
        var autoId = 0
        val items = mutableListOf<ActionMenu.Item>()

        fun createItem(item: SupportedItem, visibilityType: VisibilityType): ActionMenu.Item {
            // The id is pre-incremented here and incremented again in buildItem, so three ordered
            // items get ids 2, 3 and 4.
            return buildItem(++autoId, item, visibilityType)
        }

        fun applyToItemByName(name: String, block: (SupportedItem) -> Unit) {
            // Names that match no registered action are skipped silently, registered actions the
            // order never names are left out of the menu, and a name listed twice is added twice
            // with different ids.
            supportedItems.find { it.action.name == name }?.let(block)
        }

        // Group order sets both list position and visibility: primary, then secondary, then
        // overflow.
        order.primaryActions.forEach { action ->
            applyToItemByName(action.name) { item -> items.add(createItem(item, VisibilityType.ALWAYS_SHOWN)) }
        }
        order.secondaryActions.forEach { action ->
            applyToItemByName(action.name) { item -> items.add(createItem(item, VisibilityType.IF_ROOM)) }
        }
        order.overflowActions.forEach { action ->
            applyToItemByName(action.name) { item -> items.add(createItem(item, VisibilityType.ALWAYS_HIDDEN)) }
        }

        return items
    }

    private fun buildDefaultItems(): List<ActionMenu.Item> {
        // The index is zero-based and buildItem adds one, so default ids run 1, 2, 3 in
        // registration order.
        return supportedItems.mapIndexed { itemId, item ->
            buildItem(itemId, item, visibilityType = item.visibilityType)
        }
    }

    private fun buildItem(itemId: Int, item: SupportedItem, visibilityType: VisibilityType): ActionMenu.Item {
        // For example, a parent with newId 3 gives its first two sub-items ids 31 and 32.
        val newId = itemId + 1
        // Sub-item ids are derived from the parent id: parentId * 10 + position
        val subItems = item.subItems.mapIndexed { subItemId, item ->
            ActionMenu.Item(
                id = newId * 10 + subItemId + 1,
                action = item.action,
                subItems = emptyList(),
                visibilityType = VisibilityType.ALWAYS_SHOWN,
                callback = item.callback
            )
        }

        return ActionMenu.Item(
            id = newId,
            action = item.action,
            subItems = subItems,
            visibilityType = visibilityType,
            callback = item.callback
        )
    }
}
