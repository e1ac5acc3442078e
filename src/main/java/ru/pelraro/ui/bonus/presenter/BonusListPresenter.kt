/*
 * Contract between the bonus list screen and its presenter: after each loadBonuses, the presenter
 * pushes a State to its View, first Loading and then Success with the bonuses or Error.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus

/**
 * Loads the bonuses of a mailbox for the bonus list screen and tells the screen what to show.
 */
interface BonusListPresenter {

    /**
     * Loads the bonuses of the mailbox (from the cache when there is one, else from the server).
     */
    fun loadBonuses(mailboxContext: MailboxContext)

    /**
     * The view is gone; no state reaches it any more.
     */
    fun detachView()

    interface View {
        fun renderState(state: State)
    }

    sealed class State {
        object Loading : State()

        /**
         * The list may be empty, because the loader's answer is filtered down to bonuses.
         */
        data class Success(val list: List<Bonus>) : State()

        object Error : State()
    }
}
