/*
 * Presenter and view contracts for a reply menu. The presenter is attached to an Android view,
 * tracks whether the menu is shown, reacts to action-mode and menu open and close events, and sets
 * the enabled state of reply, reply-all and forward. View exposes the matching display operations.
 */
package ru.pelraro.ui

interface ReplyMenuPresenter {

    fun attachView(view: android.view.View)

    fun isMenuShown(): Boolean

    fun show()

    fun onActionModeStarted()

    fun onMenuOpened()

    fun onMenuClosed()

    fun onActionModeFinished()

    fun showWithReplyDisabled()

    fun setButtonsEnabled(replyAllDisabled: Boolean, forwardDisabled: Boolean)

    fun setButtonsState(replyAllEnabled: Boolean, replyEnabled: Boolean, forwardEnabled: Boolean, isCalendarMessage: Boolean)

    fun collapseMenu()

    interface View {
        fun addButtonView(v: android.view.View)
        fun setReplyEnabled(isEnabled: Boolean)
        fun setForwardEnabled(isEnabled: Boolean)
        fun isMenuExpanded(): Boolean
        fun setMenuVisibility(visible: Boolean)
        fun hideMenu()
        fun showMenu()
        fun refreshMenu()
    }
}
