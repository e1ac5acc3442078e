/*
 * Contract of the sidebar's bonus section: the View shows, hides and animates the section and its
 * promo, Analytics records promo taps, and the presenter turns taps into these calls.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.logic.bonus.BonusManager

/**
 * The bonus section of the sidebar: whether it and its promo show for the current account, and
 * what a tap on them does.
 */
interface BonusSectionPresenter {

    fun onSectionClicked()

    fun onPromoClicked()

    fun onDestroy()

    interface View {
        fun openBonuses()

        fun clearOptionHighlight()

        fun showPromo(featurePromoInfo: BonusManager.PromoInfo)

        fun hidePromoAndSection()

        fun animatePromoOut()

        fun scrollToBonus()
    }

    interface Analytics {
        fun logSidebarNewClicked()
    }
}
