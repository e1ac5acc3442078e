/*
 * Listens for changes of the current account through an event created in init. On each change, it
 * shows the promo from the bonus manager or hides the section. dataManager and accountManager are
 * the overrides that CurrentAccountObserverEvent.Listener requires. Taps on the section or the
 * promo first update the bonus manager's promo state, then the view.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent

/**
 * Follows the current account: the section and its promo show while the bonus feature is on for
 * it, as the bonus manager's promo settings say. Opening the bonuses from the section ends all
 * bonus promos; a tap on the promo ends only the promo view and leads to the section.
 */
internal class BonusSectionPresenterImpl(
        private val view: BonusSectionPresenter.View,
        private val analytics: BonusSectionPresenter.Analytics,
        private val bonusManager: BonusManager,
        eventExecutorFactory: EventExecutorFactory<BonusSectionPresenterImpl>,
        override val dataManager: DataManager,
        override val accountManager: AccountManagerWrapper
) : BonusSectionPresenter, CurrentAccountObserverEvent.Listener {

    private val eventExecutor: EventExecutor<BonusSectionPresenterImpl> = eventExecutorFactory.createExecutor(this)

    private var destroyed = false

    init {
        // The event is created once, during construction, with this presenter as its owner.
        eventExecutor.createEvent(CurrentAccountObserverEvent::class.java) { owner -> CurrentAccountObserverEvent(owner) }
    }

    override fun onAccountChanged(currentLogin: String, firstName: String?, lastName: String?) {
        // onDestroy only sets a flag, so account changes that still arrive afterwards are dropped
        // here.
        if (!destroyed) {
            updateSection()
        }
    }

    private fun updateSection() {
        if (bonusManager.isBonusFeatureEnabled()) {
            view.showPromo(bonusManager.getPromoInfo())
        } else {
            view.hidePromoAndSection()
        }
    }

    override fun onSectionClicked() {
        bonusManager.hideAllPromos()
        view.clearOptionHighlight()
        view.animatePromoOut()
        view.openBonuses()
    }

    override fun onPromoClicked() {
        analytics.logSidebarNewClicked()
        bonusManager.hidePromoView()
        view.animatePromoOut()
        view.scrollToBonus()
    }

    override fun onDestroy() {
        destroyed = true
    }
}
