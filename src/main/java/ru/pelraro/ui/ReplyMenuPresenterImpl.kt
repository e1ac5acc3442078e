/*
 * Passes reply-menu events on to an optional view, so every method does nothing when the view is
 * null. Most methods show, hide or refresh the menu. setButtonsState also combines several flags
 * to decide whether the reply button is enabled.
 */
package ru.pelraro.ui

internal class ReplyMenuPresenterImpl(private val view: ReplyMenuPresenter.View?) : ReplyMenuPresenter {

    override fun attachView(subscribedView: android.view.View) {
        view?.addButtonView(subscribedView)
    }

    override fun setButtonsState(forwardEnabled: Boolean, hasNonBankBlock: Boolean,
                                 shouldDisableReplyButton: Boolean, hidden: Boolean) {
        view?.setMenuVisibility(!hidden)
        view?.setForwardEnabled(forwardEnabled)
        // With forwarding on, reply also needs a non-bank block: forwardEnabled=true and
        // hasNonBankBlock=false disable reply even when shouldDisableReplyButton is false. With
        // forwarding off, only shouldDisableReplyButton counts.
        val shouldDisableReply = if (forwardEnabled) {
            shouldDisableReplyButton || !hasNonBankBlock
        } else {
            shouldDisableReplyButton
        }
        view?.setReplyEnabled(!shouldDisableReply)
        view?.showMenu()
    }

    override fun setButtonsEnabled(enabled: Boolean, hidden: Boolean) {
        if (enabled) {
            view?.hideMenu()
        }
        view?.setMenuVisibility(!hidden)
    }

    override fun onActionModeFinished() {
        view?.refreshMenu()
    }

    override fun showWithReplyDisabled() {
        view?.setReplyEnabled(false)
        view?.showMenu()
    }

    override fun onMenuClosed() {
        view?.hideMenu()
    }

    override fun onMenuOpened() {
        view?.hideMenu()
    }

    override fun onActionModeStarted() {
        view?.refreshMenu()
    }

    /**
     * Returns true only when a view exists and its menu is expanded, and collapses the menu before
     * returning.
     */
    override fun isMenuShown() = if (view != null && view.isMenuExpanded()) {
        view.hideMenu()
        true
    } else {
        false
    }

    override fun show() {
        view?.showMenu()
    }

    override fun collapseMenu() {
        view?.hideMenu()
    }
}
