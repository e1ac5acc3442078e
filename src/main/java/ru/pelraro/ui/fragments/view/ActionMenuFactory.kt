/*
 * Builds the toolbar menu for messages shown in a thread. Which items are added depends on the
 * configuration's threadViewActionMode, the hideChangeReadState flag and whether archiving is
 * available; each item forwards its click to the matching ThreadActionListener method.
 */
package ru.pelraro.ui.fragments.view

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.mailbox.ActionMenuBuilder

class ActionMenuFactory {
    fun createThreadToolbarMenu(
        dataManager: CommonDataManager, listener: ThreadActionListener,
        configuration: Configuration,
        hideChangeReadState: Boolean
    ): ActionMenu {
        val menuBuilder = ActionMenuBuilder(
            configuration,
            BarPlace.MESSAGES_IN_THREAD_TOOLBAR
        )
        val actionMode = configuration.threadViewActionMode
        // hideChangeReadState suppresses both this flag item and the whole group of action items
        // below.
        if (actionMode.needShowFlagOnToolbar() && !hideChangeReadState) {
            menuBuilder.addItem(PredefinedMenuAction.FLAG.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) {
                listener.onToggleFlagAction()
            }
        }
        // Items are added in the order move, spam, archive, delete, all always shown; e.g. with
        // archive unavailable the toolbar shows move, spam and delete.
        if (actionMode.needShowFunctionOnToolbar() && !hideChangeReadState) {
            menuBuilder.addItem(PredefinedMenuAction.MOVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onMoveAction() }
                .addItem(PredefinedMenuAction.SPAM.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onSpamAction() }
            if (dataManager.isArchiveAvailable) {
                menuBuilder.addItem(PredefinedMenuAction.ARCHIVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) {
                    listener.onArchiveAction()
                }
            }
            menuBuilder.addItem(PredefinedMenuAction.DELETE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onDeleteAction() }
        }
        // With no items added, an empty menu is still built and returned.
        return menuBuilder.build()
    }
}
