package ru.pelraro.ui.fragments.mailbox;

/**
 * Why the mail list entered edit mode; sent as the "Reason" of the edit mode start analytics.
 */
public enum EnablingEditModeReason {
    /** A long tap on a list item. */
    LONG_ITEM_CLICK,
    /** A tap on an item's avatar. */
    AVATAR_TAP,
    /** The edit action of a meta thread. */
    META_THREAD_EDIT,
    /** "Select all" in a meta thread. */
    META_THREAD_SELECT_ALL
}
