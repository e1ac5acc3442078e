/*
 * Turns reminder interactions into analytics events. Each public tracking method passes its Long
 * times to a ReminderAnalyticsEvaluator, which yields the string values. It then either hands a
 * ReminderShownAnalyticEvent to the optional AnalyticsProvider or calls one of the private log
 * helpers. The helpers fill an insertion-ordered map with fixed keys and log it as
 * "LetterReminder_Action" for plate and dots actions, or as "LetterReminderDialog_Action" for
 * dialog choices. Every direct log is skipped when the context is a DummyContext, and the
 * evaluator is the only state the methods share.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.ui.fragments.mailbox.AnalyticEvent
import ru.pelraro.ui.fragments.mailbox.AnalyticEventId
import ru.pelraro.ui.fragments.mailbox.AnalyticsProvider

/**
 * context is only checked against DummyContext and handed to AnalyticsLogger; analyticsProvider
 * may be null, in which case trackReminderAction sends nothing.
 */
class ReminderAnalyticsImpl(val context: Context?,
                            private val analyticsProvider: AnalyticsProvider?) : ReminderAnalytics {
    /**
     * One evaluator per instance, and all string values in every event come from it, so a change
     * to its formats changes the payloads of all three event names alike.
     */
    private val analyticsEvaluator = ReminderAnalyticsEvaluator()

    /**
     * Unlike the other methods, this one does not log directly. It wraps the values in a
     * ReminderShownAnalyticEvent and lets the provider send it with messageId under
     * MESSAGE_VIEW_REMINDER_SHOWN; the event logs "LetterReminder_View" when its sendAnalytics
     * runs.
     */
    override fun trackReminderAction(messageId: String, currentTime: Long, reminderTime: Long) {
        analyticsProvider?.trackEvent(
                AnalyticEventId.MESSAGE_VIEW_REMINDER_SHOWN,
                ReminderShownAnalyticEvent(
                        state = analyticsEvaluator.getReminderStatus(currentTime, reminderTime),
                        currentTime = analyticsEvaluator.formatHalfHourSlot(currentTime),
                        currentDayOfWeek = analyticsEvaluator.getDayOfWeekName(currentTime),
                        reminderTime = analyticsEvaluator.formatHalfHourSlot(reminderTime),
                        reminderDate = analyticsEvaluator.describeDelay(currentTime, reminderTime)),
                messageId)
    }

    /**
     * A change made from the plate sends action "change" and place "plate". With a null
     * reminderTime nothing is logged, since state, reminder time and delay all need it.
     */
    override fun trackReminderDate(currentTime: Long, reminderTime: Long?) {
        reminderTime?.let {
            logReminderChange(
                    action = "change",
                    state = analyticsEvaluator.getReminderStatus(currentTime, it),
                    place = "plate",
                    currentTime = analyticsEvaluator.formatHalfHourSlot(currentTime),
                    currentDayOfWeek = analyticsEvaluator.getDayOfWeekName(currentTime),
                    reminderTime = analyticsEvaluator.formatHalfHourSlot(it),
                    reminderDate = analyticsEvaluator.describeDelay(currentTime, it)
            )
        }
    }

    /**
     * Same fields as trackReminderDate, but action is "close"; a null reminderTime again logs
     * nothing.
     */
    override fun trackReminderSnoozed(currentTime: Long, reminderTime: Long?) {
        reminderTime?.let {
            logReminderChange(
                    action = "close",
                    state = analyticsEvaluator.getReminderStatus(currentTime, it),
                    place = "plate",
                    currentTime = analyticsEvaluator.formatHalfHourSlot(currentTime),
                    currentDayOfWeek = analyticsEvaluator.getDayOfWeekName(currentTime),
                    reminderTime = analyticsEvaluator.formatHalfHourSlot(it),
                    reminderDate = analyticsEvaluator.describeDelay(currentTime, it)
            )
        }
    }

    /**
     * Logs action "add" at place "dots" with only the current time and weekday; no state or
     * reminder fields are sent because no reminder time is given.
     */
    override fun trackReminderShown(currentTime: Long) {
        logReminderPlace(
                action = "add",
                place = "dots",
                currentTime = analyticsEvaluator.formatHalfHourSlot(currentTime),
                currentDayOfWeek = analyticsEvaluator.getDayOfWeekName(currentTime))
    }

    /**
     * Identical to trackReminderDate except that place is "dots", so the two origins can be told
     * apart under one event name.
     */
    override fun trackReminderEdited(currentTime: Long, reminderTime: Long?) {
        reminderTime?.let {
            logReminderChange(
                    action = "change",
                    state = analyticsEvaluator.getReminderStatus(currentTime, it),
                    place = "dots",
                    currentTime = analyticsEvaluator.formatHalfHourSlot(currentTime),
                    currentDayOfWeek = analyticsEvaluator.getDayOfWeekName(currentTime),
                    reminderTime = analyticsEvaluator.formatHalfHourSlot(it),
                    reminderDate = analyticsEvaluator.describeDelay(currentTime, it)
            )
        }
    }

    /**
     * Dialog choice of a preset period; the item value comes from periodKey, so each RemindPeriod
     * is logged as whatever string the evaluator maps it to.
     */
    override fun trackReminderPeriod(currentTime: Long, period: RemindPeriod) {
        logReminderDialogAction(
                analyticsEvaluator.periodKey(period),
                analyticsEvaluator.formatHalfHourSlot(currentTime),
                analyticsEvaluator.getDayOfWeekName(currentTime)
        )
    }

    /**
     * Dismissing the dialog reuses the dialog event with the fixed item "close".
     */
    override fun trackReminderDismissed(currentTime: Long) {
        logReminderDialogAction(
                "close",
                analyticsEvaluator.formatHalfHourSlot(currentTime),
                analyticsEvaluator.getDayOfWeekName(currentTime)
        )
    }

    /**
     * A picked date in the dialog; item "date" is set inside logReminderDialogDate, not here.
     */
    override fun trackReminderTimes(currentTime: Long, reminderTime: Long) {
        logReminderDialogDate(
                analyticsEvaluator.formatHalfHourSlot(currentTime),
                analyticsEvaluator.getDayOfWeekName(currentTime),
                analyticsEvaluator.formatHalfHourSlot(reminderTime),
                analyticsEvaluator.describeDelay(currentTime, reminderTime)
        )
    }

    /**
     * Holds already formatted strings, so sending the event needs no evaluator.
     */
    class ReminderShownAnalyticEvent(
            val state: String,
            val currentTime: String,
            val currentDayOfWeek: String,
            val reminderTime: String,
            val reminderDate: String
    ) : AnalyticEvent {
        @Analytics
        override fun sendAnalytics(context: Context?) {
            // Keys mirror the field names, and LinkedHashMap keeps them in this order in the
            // logged map.
            val reminderShownEventParams = LinkedHashMap<String, String>().apply {
                put("state", state)
                put("currentTime", currentTime)
                put("currentDayOfWeek", currentDayOfWeek)
                put("reminderTime", reminderTime)
                put("reminderDate", reminderDate)
            }
            // This is a nested class, so the context the provider passes in, not the outer class's
            // field, decides whether logging is skipped.
            if (context !is DummyContext) {
                AnalyticsLogger.getEventLogger(context).logEvent("LetterReminder_View", reminderShownEventParams)
            }
        }
    }

    /**
     * Full action payload with seven keys in a fixed order; trackReminderDate,
     * trackReminderSnoozed and trackReminderEdited all go through here with their own action and
     * place.
     */
    @Analytics
    private fun logReminderChange(@Analytics.Param action: String, @Analytics.Param state: String,
                                  @Analytics.Param place: String, @Analytics.Param currentTime: String,
                                  @Analytics.Param currentDayOfWeek: String, @Analytics.Param reminderTime: String,
                                  @Analytics.Param reminderDate: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("action", action)
            put("state", state)
            put("place", place)
            put("currentTime", currentTime)
            put("currentDayOfWeek", currentDayOfWeek)
            put("reminderTime", reminderTime)
            put("reminderDate", reminderDate)
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("LetterReminder_Action", params)
        }
    }

    /**
     * Shorter payload under the same "LetterReminder_Action" name, so events with that name may
     * lack the state, reminderTime and reminderDate keys.
     */
    @Analytics
    private fun logReminderPlace(@Analytics.Param action: String, @Analytics.Param place: String,
                                 @Analytics.Param currentTime: String, @Analytics.Param currentDayOfWeek: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("action", action)
            put("place", place)
            put("currentTime", currentTime)
            put("currentDayOfWeek", currentDayOfWeek)
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("LetterReminder_Action", params)
        }
    }

    /**
     * Dialog payload keyed by item; used for period choices and for "close".
     */
    @Analytics
    private fun logReminderDialogAction(@Analytics.Param item: String, @Analytics.Param currentTime: String,
                                        @Analytics.Param currentDayOfWeek: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("item", item)
            put("currentTime", currentTime)
            put("currentDayOfWeek", currentDayOfWeek)
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("LetterReminderDialog_Action", params)
        }
    }

    /**
     * Dialog payload for a picked date: item is always "date", and unlike logReminderDialogAction
     * it also carries reminderTime and reminderDate.
     */
    @Analytics
    private fun logReminderDialogDate(@Analytics.Param currentTime: String,
                                      @Analytics.Param currentDayOfWeek: String, @Analytics.Param reminderTime: String,
                                      @Analytics.Param reminderDate: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("item", "date")
            put("currentTime", currentTime)
            put("currentDayOfWeek", currentDayOfWeek)
            put("reminderTime", reminderTime)
            put("reminderDate", reminderDate)
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("LetterReminderDialog_Action", params)
        }
    }

}
