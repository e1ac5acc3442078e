package ru.pelraro.logic.bonus

import android.content.Context
import ru.pelraro.utils.Locator
import java.io.File

/**
 * Defines general contract concerning bonus feature.
 */
interface BonusManager {

    /**
     * Tells whether bonus offline feature is enabled.
     *
     * @return `true` if enabled, `false` otherwise.
     */
    fun isBonusOfflineEnabled(): Boolean

    /**
     * Returns bonus build number configured through Configuration repo.
     *
     * @return bonus build number.
     */
    fun getBonusBuildNumber(context: Context): Int

    /**
     * Tells whether cached bonuses exist for selected mailbox.
     *
     * @param login login of active profile
     * @return `true` if cached bonuses exist, `false` otherwise.
     */
    fun hasCachedBonuses(context: Context, login: String): Boolean

    /**
     * Returns time of last cache refresh.
     *
     * @return time of last cache refresh in ms or 0 if there have always been no refreshes
     */
    fun getLastSyncTime(context: Context): Long

    /**
     * Returns bonus cache file for selected mailbox.
     *
     * @return bonus cache file
     */
    fun getBonusCacheFile(context: Context, login: String): File

    /**
     * Tells whether bonus feature is enabled. Only then it will be possible to
     * see promo related to bonus feature. This bonus feature is represented
     * by [MailFeature.bonusOfflineFeature] currently.
     */
    fun isBonusFeatureEnabled(): Boolean

    /**
     * Returns information about how bonus offline promo should be treated.
     */
    fun getPromoInfo(): PromoInfo

    /**
     * Marks that user has viewed toolbar promo.
     */
    fun hidePromoInToolbar()

    /**
     * Marks that user has viewed promo with image.
     */
    fun hidePromoView()

    /**
     * Marks that all promos related to bonus offline should be hidden forever.
     */
    fun hideAllPromos()

    /**
     * Tells whether user has already accepted terms of agreement concerning
     * bonus offline feature.
     */
    fun isTermsAccepted(): Boolean

    /**
     * Marks that user has accepted terms of agreement concerning bonus
     * offline feature.
     */
    fun acceptTerms()

    /**
     * Stores current time as time of last cache refresh.
     */
    fun updateLastSyncTime()

    /**
     * Container with information about how bonus offline feature-related promo
     * elements should be displayed.
     */
    data class PromoInfo(
        val shouldPromoteInToolbar: Boolean,
        val shouldPromoteWithPromoViewButton: Boolean,
        val shouldPromoteWithIconInSidebar: Boolean)

    /**
     * Returns whatever instance the Locator has registered for this interface.
     */
    companion object {
        /**
         * Locates [BonusManager] instance.
         */
        fun locate(context: Context): BonusManager {
            // Callers get the shared instance, so state held in it is shared too.
            return Locator.from(context).locate(BonusManager::class.java)
        }
    }

}
