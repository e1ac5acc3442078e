/*
 * Shows a one-time promotion for the configured toolbar menu item and logs analytics about it.
 * Each of the four resolution callbacks sets its flag once and then calls tryShowPromo, which goes
 * ahead only when all four flags are set, the menu is hidden, the item is in the resolution and
 * the host is in the foreground and added. Stored promo progress, keyed by the configured xmlId,
 * decides whether the promo still shows and whether clicks and menu opens get logged. Opening the
 * menu dismisses any promo dialog.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import androidx.fragment.app.FragmentManager
import java.util.LinkedHashMap
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.fragments.mailbox.menu.Resolution

class ToolbarPromoManager(private val mailView: MailView) {

    /**
     * When promoFragmentManager or toolbarActivity is null, showPromo returns without showing
     * anything.
     */
    interface MailView {
        val promoFragmentManager: FragmentManager?
        val context: Context
        val isFragmentAdded: Boolean
        val isInForeground: Boolean
        val toolbarActivity: PromoteMenuHelper.ToolbarActivity?

        fun refreshMenu()
    }

    /**
     * These flags are never reset, so only the callback that sets the last of the four flags can
     * reach the show logic.
     */
    private var mailsLoaded = false
    private var foldersLoaded = false
    private var accountsLoaded = false
    private var countersLoaded = false
    private var menuVisible = false
    private val context: Context
        get() = mailView.context
    /**
     * This value is read once at construction, so mailView.context must already be usable when the
     * manager is created.
     */
    private val promoteConfig: Configuration.PromoteMenuItem =
        ConfigurationRepository.from(context).configuration.promoteMenuItem
    // 0 when the configured menu item has no matching resource
    private val promoteMenuId = PromoteMenuHelper.getResourceId(context, promoteConfig.xmlId)

    /**
     * Any stored progress other than BADGE_PRESSED counts as pending, NONE included, as long as
     * the item is configured as fullscreen or badge.
     */
    private fun isPromoPending(): Boolean {
        val progress = PromoteMenuHelper.getPromoProgress(context, promoteConfig.xmlId)
        return promoteConfig.isFullscreenOrBadge && progress != PromoteMenuHelper.PromoProgress.BADGE_PRESSED
    }

    fun onMailsResolved(newResolution: Resolution) {
        if (!mailsLoaded) {
            mailsLoaded = true
            tryShowPromo(newResolution)
        }
    }

    fun onFoldersResolved(newResolution: Resolution) {
        if (!foldersLoaded) {
            foldersLoaded = true
            tryShowPromo(newResolution)
        }
    }

    fun onAccountsResolved(newResolution: Resolution) {
        if (!accountsLoaded) {
            accountsLoaded = true
            tryShowPromo(newResolution)
        }
    }

    fun onCountersResolved(newResolution: Resolution) {
        if (!countersLoaded) {
            countersLoaded = true
            tryShowPromo(newResolution)
        }
    }

    fun onVisibilityChanged(visible: Boolean) {
        menuVisible = visible
        // Each takeIf turns the chain to null when its check fails, so the open event is logged
        // only for a visible menu whose target is ready while the promo is pending.
        if (mailView.toolbarActivity?.takeIf { menuVisible }?.takeIf {
                PromoteMenuHelper.isPromoTargetReady(it, promoteMenuId)
            }?.takeIf { isPromoPending() } != null) {
            logMenuOpenAction(context, promoteConfig.xmlId)
        }
        if (visible) {
            mailView.promoFragmentManager?.apply { PromoteMenuHelper.dismissPromoDialog(this) }
        }
    }

    private fun allResolutionsReceived() = mailsLoaded && foldersLoaded && accountsLoaded && countersLoaded

    // The promo is shown only once every resolution has arrived and the menu is closed
    private fun tryShowPromo(resolution: Resolution) {
        // A promoteMenuId of 0 means there is no matching resource, so nothing can be promoted.
        if (promoteMenuId != 0 && !menuVisible && promoteConfig.isFullscreen && allResolutionsReceived()) {
            if (resolution.getItems().containsKey(promoteMenuId) && mailView.isInForeground && mailView.isFragmentAdded) {
                // Only progress NONE allows the promo, so it is skipped once any progress has been
                // stored.
                if (isPromoNotShown(promoteConfig.xmlId)) {
                    showPromo(resolution)
                }
            }
        }
    }

    private fun showPromo(resolution: Resolution) {
        val activity = mailView.toolbarActivity ?: return
        val fragmentManager = mailView.promoFragmentManager ?: return
        val promoteMenuHelper = PromoteMenuHelper(context, activity)
        promoteMenuHelper.promoteWhenReady(promoteMenuId, promoteConfig.xmlId, resolution, fragmentManager)
    }

    private fun isPromoNotShown(promoId: String): Boolean {
        return PromoteMenuHelper.getPromoProgress(context, promoId) == PromoteMenuHelper.PromoProgress.NONE
    }

    fun onMenuItemClicked(id: Int) {
        if (id == promoteMenuId) {
            // After the first click stores BADGE_PRESSED, later clicks skip logging and the menu
            // refresh.
            if (PromoteMenuHelper.getPromoProgress(context, promoteConfig.xmlId) !=
                    PromoteMenuHelper.PromoProgress.BADGE_PRESSED
            ) {
                PromoteMenuHelper.setPromoProgress(
                    context, promoteConfig.xmlId, PromoteMenuHelper.PromoProgress.BADGE_PRESSED
                )
                logPromoAction(context, promoteConfig.xmlId)
                mailView.refreshMenu()
            }
        }
    }

    @Analytics
    private fun logPromoAction(context: Context, @Analytics.Param action: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("action", action)
        }
        (context as? DummyContext) ?: AnalyticsLogger.getEventLogger(context).logEvent("InMailPromo_Action", params)
    }

    @Analytics
    private fun logMenuOpenAction(context: Context, @Analytics.Param action: String) {
        val params = LinkedHashMap<String, String>().apply {
            put("action", action)
        }
        (context as? DummyContext) ?: AnalyticsLogger.getEventLogger(context).logEvent("InMailPromoMenuOpen_Action", params)
    }

}
