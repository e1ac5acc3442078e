/*
 * Pairs a push message type with its mail transaction categories and the action buttons for the
 * phone and for wearables.
 */
package ru.pelraro.config

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.util.push.NotificationUpdater

data class PushConfigurationType(val type: NotificationUpdater.PushMessageType, val categories: List<MailItemTransactionCategory>, val buttons: List<NotificationUpdater.PushAction>, val buttonsForWear: List<NotificationUpdater.PushAction>)
