/*
 * Reads the leeloo design feature flag through CommonDataManager and builds a
 * CompositeDrawerNavigator that pairs the matching navigator with a matching delegate.
 */
package ru.pelraro.ui.navigation

import android.content.Context
import androidx.fragment.app.FragmentActivity
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.navigation.shared.DefaultDrawerNavigator
import ru.pelraro.ui.navigation.shared.LeelooDrawerNavigator
import ru.pelraro.ui.navigation.shared.SharedDrawerNavigator

class NavigationDrawerManager(private val applicationContext: Context) {

    fun createNavigator(fragmentActivity: FragmentActivity): CompositeDrawerNavigator {
        return if (isLeelooEnabled()) {
            val navigator: SharedDrawerNavigator = LeelooDrawerNavigator(fragmentActivity)
            // Leeloo gets a no-op delegate, so listeners, back presses and folder refreshes are
            // not handled through it.
            CompositeDrawerNavigator(navigator, StubDrawerDelegate())
        } else {
            val navigator = DefaultDrawerNavigator(fragmentActivity)
            // The delegate gets this same navigator instance so it sees the drawerLayout set later
            // in addMailsFragment.
            CompositeDrawerNavigator(navigator, DefaultDrawerDelegate(fragmentActivity, navigator))
        }
    }

    /**
     * The flag is read on each call, so a navigator reflects the flag only as it was when created.
     */
    fun isLeelooEnabled(): Boolean {
        return CommonDataManager.getInstance(applicationContext)
            .isFeatureEnabled(MailFeature.leelooDesignFeature, applicationContext)
    }
}
