/*
 * Builds per-toolbar action orders from the DTO bar actions section. Only the messages-in-thread
 * toolbar entry is ever produced: its three string lists are translated into predefined menu
 * actions and packed into a BarActionsOrder under MESSAGES_IN_THREAD_TOOLBAR.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import java.util.HashMap

class DTOBarActionsMapper : DTOMapper<DTOConfiguration.Config.BarActions, Map<BarPlace, Configuration.BarActionsOrder>> {
    /**
     * A null section yields an empty map, as does a thread section with no actions, extras or
     * buttons, so callers find no entry for that place.
     */
    override fun map(actions: DTOConfiguration.Config.BarActions?): Map<BarPlace, Configuration.BarActionsOrder> {
        return HashMap<BarPlace, Configuration.BarActionsOrder>().apply {
                actions?.let { barActions ->
                    val messagesInThreadActions = barActions.messagesInThread
                    if (messagesInThreadActions.hasThreadActions()) {
                        put(BarPlace.MESSAGES_IN_THREAD_TOOLBAR, messagesInThreadActions.buildActionsOrder())
                    }
                }
            }
        }

    private fun DTOConfiguration.Config.BarActions.MessagesInThread.hasThreadActions(): Boolean {
        return hasActions() || hasExtras() || hasButtons()
    }

    /**
     * The three DTO lists fill the order's three slots in turn: actions, extras, then buttons,
     * each keeping its list order.
     */
    private fun DTOConfiguration.Config.BarActions.MessagesInThread.buildActionsOrder(): Configuration.BarActionsOrder {
        val shownActions = actions.parseActions()
        val ifRoomActions = extras.parseActions()
        val hiddenActions = buttons.parseActions()
        return Configuration.BarActionsOrder(shownActions, ifRoomActions, hiddenActions)
    }

    /**
     * Unknown names are dropped, so ["delete", "reply", "spam"] becomes the DELETE and SPAM
     * actions in that order.
     */
    private fun List<String>.parseActions(): List<ActionMenu.Action> =
        mapNotNull { it.parseAction() }

    /**
     * Matching is exact and case-sensitive; "Delete" gives null and is dropped.
     */
    private fun String.parseAction(): ActionMenu.Action? =
        when (this) {
            "delete" -> PredefinedMenuAction.DELETE.action
            "archive" -> PredefinedMenuAction.ARCHIVE.action
            "flag" -> PredefinedMenuAction.FLAG.action
            "move" -> PredefinedMenuAction.MOVE.action
            "spam" -> PredefinedMenuAction.SPAM.action
            else -> null
        }
}
