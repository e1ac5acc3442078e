/*
 * Keys that identify each mail-view analytics event to the listener.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * The once-per-mail analytics events of the mail view.
 */
public enum AnalyticEventId {
    MESSAGE_VIEW_SCROLL,
    MESSAGE_VIEW_SMART_REPLY_SHOWN,
    MESSAGE_VIEW_REMINDER_SHOWN
}
