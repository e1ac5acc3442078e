package ru.pelraro.ui.fragments.mailbox;

/**
 * Why the mail list left edit mode; sent as the "Reason" of the edit mode exit analytics.
 */
public enum DisablingEditModeReason {
    /** The last selected item was unselected by a tap. */
    LAST_ITEM_CLICK,
    /** "Unselect all" on the edit mode toolbar. */
    TOOLBAR_UNSELECT_ALL,
    /** An operation on the selected items was performed. */
    ACTION_PERFORMED,
    /** The back button of the toolbar. */
    SOFT_BACK_BUTTON,
    /** The system back button. */
    SYSTEM_BACK_BUTTON,
    /** Edit mode of a meta thread was cancelled. */
    META_THREAD_CANCEL_EDIT,
    /** "Unselect all" in a meta thread. */
    META_THREAD_UNSELECT_ALL,
    /** All mails of a meta thread were marked read. */
    META_THREAD_MARK_ALL_READ,
    /** All mails of a meta thread were deleted. */
    META_THREAD_DELETE_ALL
}
