/*
 * Marks one toolbar menu item with a promo badge chosen by remote configuration. addBadge reads
 * the configured promote item and stops when no badge is configured or the stored promo progress
 * is already BADGE_PRESSED. It then resolves the configured xml id to a resource id and replaces
 * the matching item's title with a spanned copy carrying a PromoBadgeSpan. A warning is logged
 * when the id or the menu item cannot be found.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.PromoBadgeSpan
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "PromoteBadgeAdder ")
class PromoteBadgeAdder(private val context: Context) {
    private val log = Log.getLog(PromoteBadgeAdder::class.java)

    fun addBadge(menu: Menu) {
        val config = ConfigurationRepository.from(context).configuration
        val menuItem = config.promoteMenuItem
        if (hasNoPromoBadge(menuItem) || wasAlreadyPromoted(menuItem)) {
            return
        }

        // getIdentifier returns 0 when no id resource has that name, which leads straight to the
        // warning.
        val menuItemId = context.resources.getIdentifier(menuItem.xmlId, "id", context.packageName)
        if (menuItemId != 0) {
            val realMenuItem = menu.findItem(menuItemId)
            if (realMenuItem != null) {
                applyBadge(realMenuItem)
                return
            }
        }
        log.w("No menu item with id $menuItem")
    }

    /**
     * True when the configuration has no xml id or does not ask for a fullscreen or badge promo.
     */
    private fun hasNoPromoBadge(menuItem: Configuration.PromoteMenuItem) = if (TextUtils.isEmpty(menuItem.xmlId) || !menuItem.isFullscreenOrBadge) {
        log.i("No promo badge")
        true
    } else {
        false
    }

    private fun wasAlreadyPromoted(menuItem: Configuration.PromoteMenuItem): Boolean {
        val promoTitle = menuItem.xmlId

        return if (PromoteMenuHelper.getPromoProgress(context, promoTitle) == PromoteMenuHelper.PromoProgress.BADGE_PRESSED) {
            log.i("$menuItem was already promoted")
            true
        } else {
            false
        }
    }

    private fun applyBadge(item: MenuItem) {
        val menuItemTitle: CharSequence = item.title
        val promoString: String = context.getString(R.string.promo_new).toUpperCase()

        val badgeSpan: PromoBadgeSpan = PromoBadgeSpan(context, menuItemTitle.toString(), promoString)

        val builder = SpannableStringBuilder(menuItemTitle)
        // The span covers the whole title, from 0 to its length, and the title text itself is
        // kept.
        builder.setSpan(badgeSpan, 0, menuItemTitle.length, SPAN_EXCLUSIVE_EXCLUSIVE)

        item.title = builder
    }
}
