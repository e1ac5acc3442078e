/*
 * Holds the outcome of menu resolution as a map from menu item id to Item, each with an enabled
 * flag, an optional title and an optional action. Builder.resolve produces it by running every
 * resolver over one shared context, and callers read the map or count the enabled entries. Value
 * equality on Item and Resolution lets two resolutions be compared directly.
 */
package ru.pelraro.ui.fragments.mailbox.menu

class Resolution(private val items: Map<Int, Item>) {
    class Item(private val enabled: Boolean, private val title: CharSequence?, private val action: Int?) {
        fun isEnabled(): Boolean = enabled
        fun getTitle(): CharSequence? = title
        fun getAction(): Int? = action

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false
            return enabled == other.enabled
                    && title == other.title
                    && action == other.action
        }

        override fun hashCode(): Int {
            var result = if (enabled) 1 else 0
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (action?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Item(isEnabled=$enabled, title=$title, action=$action)"
        }
    }

    fun getItems(): Map<Int, Item> = items

    fun countEnabled(): Int {
        // An empty map takes the null path and yields 0; otherwise only enabled items are counted,
        // so three items with two visible give 2.
        return items.takeIf { it.isNotEmpty() }?.filterValues { it.isEnabled() }?.size ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resolution) return false
        return items == other.items
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        return "Resolution(items=$items)"
    }

    open class Builder<ResolutionContext> {
        fun resolve(actions: Map<Int, MenuItemResolver<ResolutionContext>>,
                    resolutionContext: ResolutionContext): Resolution {
            return Resolution(actions.map { (id, resolver) ->
                id to resolver.let {
                    // Title and action are requested only for visible resolvers. Hidden ones
                    // become a disabled item with both values null, so resolvers need not handle
                    // hidden contexts in getTitle or getAction.
                    if (it.isVisible(resolutionContext))
                        Item(true, it.getTitle(resolutionContext), it.getAction(resolutionContext))
                    else
                        Item(false, null, null)
                }
            }.toMap())
        }
    }
}
