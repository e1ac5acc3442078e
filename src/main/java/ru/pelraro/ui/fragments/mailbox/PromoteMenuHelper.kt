/*
 * Shows a one-off fullscreen promo dialog that points at a toolbar menu item, and keeps promo
 * progress for each resource in the default shared preferences. promoteWhenReady waits until the
 * toolbar, reached through the ToolbarActivity's ToolbarWrapper, matches the given Resolution,
 * either at once or through a hierarchy listener on the toolbar's child container. It then finds
 * the target view and shows the dialog under a fixed fragment tag. The companion holds the
 * preference helpers and static checks that other classes call, such as the badge code.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.ui.fragments.mailbox.menu.Resolution

class PromoteMenuHelper(
    private val context: Context,
    private val toolbarActivity: ToolbarActivity
) {

    enum class PromoProgress {
        BADGE_PRESSED, FULLSCREEN_DISMISSED, NONE
    }

    interface ToolbarWrapper {
        val toolbar: Toolbar?

        val childContainer: ViewGroup?

        val lastChildView: View?
            get() = childContainer?.let { it.getChildAt(it.childCount - 1) }?.takeIf { isNotActionMenuView(it) }

        /**
         * lastChildView is the container's last child unless that child is an action menu item
         * view; for an empty container getChildAt(-1) gives null.
         */
        fun hasLastChildView(): Boolean = lastChildView != null

        /**
         * Ready when the toolbar's child count equals resolution.countEnabled(), or when the
         * container already ends with a view that is not an action menu item view.
         */
        fun matchesResolution(resolution: Resolution): Boolean =
            toolbar?.childCount == resolution.countEnabled() || hasLastChildView()

        fun isViewMissing(@IdRes id: Int): Boolean = toolbar?.findViewById<View>(id) == null

        fun hasMenuItem(@IdRes id: Int): Boolean = toolbar?.menu?.findItem(id) != null

        fun findViewById(@IdRes id: Int): View? = toolbar?.findViewById(id)
    }

    class ToolbarWrapperImpl(override val toolbar: Toolbar?) : ToolbarWrapper {
        /**
         * The toolbar's second child serves as the container, but only when it is a ViewGroup.
         */
        override val childContainer: ViewGroup?
            get() = toolbar?.getChildAt(1)?.let { it as? ViewGroup }
    }

    interface ToolbarActivity {
        val toolbarWrapper: ToolbarWrapper?
    }

    class ToolbarFinishedLoadingListener(
        private val toolbar: ToolbarWrapper,
        private val action: () -> Unit,
        private val resolution: Resolution
    ) : ViewGroup.OnHierarchyChangeListener {
        /**
         * The listener stays installed after it fires, so the action can run again on later
         * additions that still match; the tag check in showPromoDialog keeps a second dialog from
         * opening.
         */
        override fun onChildViewAdded(parent: View?, child: View?) {
            if (toolbar.matchesResolution(resolution)) {
                action.invoke()
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {}
    }

    private fun whenToolbarReady(resolution: Resolution, action: () -> Unit) {
        // With no wrapper nothing happens. setOnHierarchyChangeListener replaces any listener
        // already on the container, and with no container the action is never scheduled.
        toolbarActivity.toolbarWrapper?.let {
            if (it.matchesResolution(resolution)) {
                action.invoke()
            } else {
                it.childContainer?.setOnHierarchyChangeListener(ToolbarFinishedLoadingListener(it, action, resolution))
            }
        }
    }

    fun promoteWhenReady(@IdRes id: Int, resName: String, resolution: Resolution, supportFragmentManager: FragmentManager) {
        whenToolbarReady(resolution) {
            val view = findWrapperView(id)
            if (view != null) {
                showPromoDialog(resName, supportFragmentManager)
            }
        }
    }

    fun getToolbarView(@IdRes id: Int) = findWrapperView(id)

    private fun showPromoDialog(promoRes: String, fragmentManager: FragmentManager) {
        // An existing fragment with the promo tag means the dialog is already shown, so neither
        // the view event nor a new dialog is produced.
        if (fragmentManager.findFragmentByTag(FRAGMENT_FULLSCREEN_PROMO_TAG) == null) {
            val ft = fragmentManager.beginTransaction()

            logPromoView(context, promoRes)
            ToolbarPromoteDialog.newInstance(promoRes).show(ft, FRAGMENT_FULLSCREEN_PROMO_TAG)
        }
    }

    private fun findWrapperView(@IdRes id: Int): View? = toolbarActivity.toolbarWrapper?.let {
        // A menu item whose view cannot be found by id falls back to the container's last child
        // that is not an action menu item view; a missing menu item or wrapper gives null.
        if (it.hasMenuItem(id)) {
            if (it.isViewMissing(id)) {
                it.lastChildView
            } else {
                it.findViewById(id)
            }
        } else {
            null
        }
    }

    @Analytics
    private fun logPromoView(context: Context, @Analytics.Param res: String) {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["resource"] = res

        if (context !is DummyContext)
            AnalyticsLogger.getEventLogger(context).logEvent("InMailPromo_View", params)
    }

    companion object {
        private const val FRAGMENT_FULLSCREEN_PROMO_TAG = "FRAGMENT_FULLSCREEN_PROMO_TAG"
        private const val MENU_PROMO_PROGRESS = "MENU_PROMO_PROGRESS_"

        fun isNotActionMenuView(view: View) = view !is ActionMenuItemView

        @JvmStatic
        fun getPromoProgress(context: Context, res: String): PromoProgress =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MENU_PROMO_PROGRESS + res, null)?.let {
                    // valueOf throws IllegalArgumentException for a stored name that matches no
                    // constant; a missing key gives NONE.
                    PromoProgress.valueOf(it)
                } ?: PromoProgress.NONE

        /**
         * Stores the progress name under the prefixed key; apply writes in the background without
         * blocking the caller.
         */
        @JvmStatic
        fun setPromoProgress(context: Context, res: String, progress: PromoProgress) =
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MENU_PROMO_PROGRESS + res, progress.name).apply()

        /**
         * Returns 0 when the context is null or no id resource has that name.
         */
        @JvmStatic
        @IdRes
        fun getResourceId(context: Context?, id: String): Int =
            context?.resources?.getIdentifier(id, "id", context.packageName) ?: 0

        /**
         * True only when the menu has the item but the toolbar has no view with that id, which is
         * the case findWrapperView covers with the last child.
         */
        @JvmStatic
        fun isPromoTargetReady(toolbarActivity: ToolbarActivity, @IdRes id: Int): Boolean =
            toolbarActivity.toolbarWrapper
                ?.let { it.hasMenuItem(id) && it.isViewMissing(id) }
                ?: false

        fun dismissPromoDialog(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(FRAGMENT_FULLSCREEN_PROMO_TAG) as? ToolbarPromoteDialog)?.dismiss()
        }
    }
}
