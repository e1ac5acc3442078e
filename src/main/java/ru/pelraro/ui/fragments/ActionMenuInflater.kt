/*
 * Turns an ActionMenu model into entries of an Android Menu. Items without sub-items become plain
 * entries, and the others become sub-menus with their children added beneath them. Icons come from
 * the PredefinedMenuAction whose name matches each action, and each visibility type is mapped to a
 * show-as-action flag.
 */
package ru.pelraro.ui.fragments

import android.view.Menu
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
import android.view.MenuItem.SHOW_AS_ACTION_NEVER
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.view.toolbar.base.MenuActionIcons

class ActionMenuInflater(private val menuActionIcons: MenuActionIcons) {

    fun inflateMenu(actionMenu: ActionMenu, androidMenu: Menu) {
        for (item in actionMenu.items) {
            if (item.subItems.isEmpty()) {
                addSimpleItem(androidMenu, item)
            } else {
                addSubMenuItem(androidMenu, item)
            }
        }
    }

    private fun addSimpleItem(menu: Menu, item: ActionMenu.Item) {
        // Every entry uses group 0 and order 0, so entries appear in the order they are added.
        menu.add(0, item.id, 0, item.action.titleResId)
                .setIcon(PredefinedMenuAction.valueOf(item.action.name).getIconResId(menuActionIcons))
                .setShowAsAction(toShowAsActionFlag(item.visibilityType))
    }

    private fun addSubMenuItem(menu: Menu, item: ActionMenu.Item) {
        val subMenu = menu.addSubMenu(0, item.id, 0, item.action.titleResId)
        // valueOf throws IllegalArgumentException if no PredefinedMenuAction constant matches the
        // action's name.
        subMenu.setIcon(PredefinedMenuAction.valueOf(item.action.name).getIconResId(menuActionIcons))
        // The sub-menu header is removed. Sub-items get titles and flags but no icons.
        subMenu.clearHeader()
        subMenu.item.setShowAsAction(toShowAsActionFlag(item.visibilityType))
        for (subItem in item.subItems) {
            subMenu.add(0, subItem.id, 0, subItem.action.titleResId).setShowAsAction(toShowAsActionFlag(subItem.visibilityType))
        }
    }

    private fun toShowAsActionFlag(type: ActionMenu.VisibilityType) = when(type) {
        ActionMenu.VisibilityType.ALWAYS_SHOWN -> SHOW_AS_ACTION_ALWAYS
        ActionMenu.VisibilityType.IF_ROOM -> SHOW_AS_ACTION_IF_ROOM
        ActionMenu.VisibilityType.ALWAYS_HIDDEN -> SHOW_AS_ACTION_NEVER
    }
}
