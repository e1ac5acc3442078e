/*
 * Implements BonusManager using default shared preferences for promo, terms and last-sync flags,
 * and the configuration repository for remote switches. It uses the app cache directory for
 * per-login bonus files. Each promo is shown only when the bonus feature is enabled, its remote
 * switch is on and its local preference is still true. The hide methods only write false to those
 * preferences; nothing here sets them back to true.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import java.io.File

class BonusManagerImpl(private val context: Context) : BonusManager {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    override fun isBonusOfflineEnabled(): Boolean {
        val repo = ConfigurationRepository.getInstance(context)
        return repo.configuration.bonusOfflineSettings.isEnabled
    }

    override fun isBonusFeatureEnabled(): Boolean {
        val dataManager = CommonDataManager.getInstance(context)
        return dataManager.isFeatureEnabled(MailFeature.bonusOfflineFeature, context)
    }

    /**
     * Returns the daysLimit value of bonusOfflineSettings, read through the passed context.
     */
    override fun getBonusBuildNumber(context: Context): Int {
        val repo = ConfigurationRepository.getInstance(context)
        return repo.configuration.bonusOfflineSettings.daysLimit
    }

    override fun getPromoInfo(): BonusManager.PromoInfo {
        // A disabled feature hides every promo regardless of configuration or stored preferences.
        if (!isBonusFeatureEnabled()) {
            return BonusManager.PromoInfo(
                    shouldPromoteInToolbar = false,
                    shouldPromoteWithPromoViewButton = false,
                    shouldPromoteWithIconInSidebar = false)
        }

        val repo = ConfigurationRepository.getInstance(context)
        val config = repo.configuration

        // The preference defaults to true, so a promo only stays hidden after a hide method has
        // stored false.
        val showInToolbar = config.bonusOfflineSettings.isPromoInToolbarEnabled
                && prefs.getBoolean(PREF_PROMOTE_BONUS_OFFLINE_IN_TOOLBAR, true)

        val showWithPromoView = config.bonusOfflineSettings.isPromoButtonNewEnabled
                && prefs.getBoolean(PREF_PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW, true)

        val showInSidebar = config.bonusOfflineSettings.isPromoStarInSidebarEnabled
                && prefs.getBoolean(PREF_PROMOTE_BONUS_OFFLINE_WITH_STAR, true)

        return BonusManager.PromoInfo(showInToolbar, showWithPromoView, showInSidebar)
    }

    override fun hidePromoInToolbar() {
        // Writes only while the toolbar promo is currently shown; otherwise the preference stays
        // true, and the promo can appear once the feature and switch allow it.
        if (getPromoInfo().shouldPromoteInToolbar) {
            prefs.edit()
                    .putBoolean(PREF_PROMOTE_BONUS_OFFLINE_IN_TOOLBAR, false)
                    .apply()
        }
    }

    override fun hidePromoView() {
        prefs.edit()
                .putBoolean(PREF_PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW, false)
                .apply()
    }

    override fun hideAllPromos() {
        hidePromoInToolbar()
        hidePromoView()
        // The sidebar star has no separate hide method and is written directly here.
        prefs.edit()
                .putBoolean(PREF_PROMOTE_BONUS_OFFLINE_WITH_STAR, false)
                .apply()
    }

    override fun isTermsAccepted(): Boolean {
        return prefs.getBoolean(PREF_BONUS_OFFLINE_TERMS, false)
    }

    override fun acceptTerms() {
        prefs.edit()
                .putBoolean(PREF_BONUS_OFFLINE_TERMS, true)
                .apply()
    }

    override fun hasCachedBonuses(context: Context, login: String): Boolean {
        val cacheFile = getBonusCacheFile(context, login)
        // An empty file counts as having no cached bonuses.
        return cacheFile.exists() && cacheFile.isFile && cacheFile.length() > 0
    }

    override fun getBonusCacheFile(context: Context, login: String): File {
        // Each login gets its own file in the app cache directory, named from the login.
        return File(context.cacheDir, "${login}_bonuses.json")
    }

    override fun getLastSyncTime(context: Context): Long {
        // Returns 0 until updateLastSyncTime has run; the prefs come from the constructor context,
        // not the argument.
        return prefs.getLong(PREF_LAST_BONUS_OFFLINE_SYNC, 0L)
    }

    override fun updateLastSyncTime() {
        // Stores wall-clock milliseconds, the same unit getLastSyncTime returns.
        prefs.edit()
                .putLong(PREF_LAST_BONUS_OFFLINE_SYNC, System.currentTimeMillis())
                .apply()
    }

    companion object {
        private const val PREF_LAST_BONUS_OFFLINE_SYNC = "last_bonus_offline_sync"
        private const val PREF_BONUS_OFFLINE_TERMS = "bonus_offline_terms_of_the_agreement_accepted"

        private const val PREF_PROMOTE_BONUS_OFFLINE_IN_TOOLBAR =
                "promote_bonus_offline_in_toolbar"
        private const val PREF_PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW =
                "promote_bonus_offline_with_promo_view"
        private const val PREF_PROMOTE_BONUS_OFFLINE_WITH_STAR =
                "promote_bonus_offline_with_star_in_sidebar"
    }

}
