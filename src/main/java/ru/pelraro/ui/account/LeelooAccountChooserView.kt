/*
 * Shows the mailbox accounts as a horizontal carousel of avatars in a bottom drawer and keeps a
 * header switcher in step with the centered account. Its own adapter, zooming layout manager,
 * snapper and decorator reach AccountChooserView through overridden properties. While the adapter
 * shows its plus button, positions loop over a very large range, so scroll targets are computed
 * relative to the current center. Otherwise the plain index is used.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.my.mail.R
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.design.DesignManager
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.bottomdrawer.BottomDrawerFragment
import ru.pelraro.ui.fragments.adapter.AccountsAdapter
import ru.pelraro.ui.fragments.adapter.LeelooAccountsAdapter
import ru.pelraro.ui.fragments.adapter.LeelooAccountsDecorator
import ru.pelraro.ui.fragments.adapter.ProfileWrapper
import ru.pelraro.ui.fragments.mailbox.AccountsAnalytic
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.utils.CastUtils

class LeelooAccountChooserView(
        context: Context,
        private val drawerFragment: BottomDrawerFragment,
        activity: FragmentActivity,
        presenterFactory: PresenterFactory,
        lifecycle: ru.pelraro.accessevent.Lifecycle,
        accessProcessorState: AccessProcessorState,
        accountSelectionListener: AccountSelectionListener,
        errorDelegate: AccessibilityErrorDelegate,
        navigator: ViewNavigator,
        navDrawerResolver: NavDrawerResolver,
        designManager: DesignManager)
    : AccountChooserView(context, drawerFragment, activity, presenterFactory, lifecycle, accessProcessorState, accountSelectionListener, errorDelegate, navigator, navDrawerResolver),
    ZoomingLinearLayoutManager.OnCenterItemChangedListener, LeelooAccountsAdapter.AddAccountListener {
    /**
     * Set in initHeader, which must run before onAccountSelected reads it.
     */
    private lateinit var accountsAnalytic: AccountsAnalytic
    override val fragment: BottomDrawerFragment
        get() = drawerFragment
    private val avatarSize = context.resources.getDimensionPixelSize(R.dimen.leeloo_account_avatar_size_active)
    /**
     * Login last scrolled to. Both scroll methods ignore a login equal to it, and it changes only
     * when a scroll is actually scheduled.
     */
    private var lastLogin = ""
    /**
     * Taken from the activity by CastUtils. The navDrawerResolver constructor argument goes only
     * to the superclass.
     */
    private val navDrawerResolver: NavDrawerResolver = CastUtils.checkedCastTo(activity, NavDrawerResolver::class.java)
    override val itemDecoration: RecyclerView.ItemDecoration = LeelooAccountsDecorator(context)
    val leelooAdapter = LeelooAccountsAdapter(context, designManager, this, this)
    override val accountsAdapter: AccountsAdapter
        get() = leelooAdapter
    val zoomingLayoutManager = ZoomingLinearLayoutManager(this, context, RecyclerView.HORIZONTAL, false, leelooAdapter)
    override val layoutManager: LinearLayoutManager
        get() = zoomingLayoutManager
    private lateinit var viewSwitcher: LeelooAccountDetailsSwitcher

    override fun onAddAccountClick() {
        trackAddAccountClick()
        startAddAccount()
    }

    override fun setupAccountsRecycler(header: View) {
        super.setupAccountsRecycler(header)
        // Keeps the carousel's horizontal scrolls from being dispatched to nested-scrolling
        // parents such as the drawer.
        accountsRecycler.isNestedScrollingEnabled = false
    }

    override fun createSnapHelper(): SnapHelper = LeelooAccountCenterLinearSnapper(leelooAdapter)

    override fun getViewWidth(): Int {
        // Window widths of MATCH_PARENT or WRAP_CONTENT are negative, so only a real pixel width
        // is used. Anything else falls back to the superclass.
        drawerFragment.dialog?.window?.attributes?.width?.let { drawerWidth ->
            if (drawerWidth > 0) {
                return drawerWidth
            }
        }
        return super.getViewWidth()
    }

    override fun showAccounts(accounts: List<ProfileWrapper>, activeLogin: String) {
        super.showAccounts(accounts, activeLogin)
        scrollToLogin(activeLogin)
    }

    override fun initHeader(header: View) {
        super.initHeader(header)
        accountsAnalytic = AccountsAnalytic(activity)
        viewSwitcher = header.findViewById(R.id.switcher)
        viewSwitcher.inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        viewSwitcher.outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    }

    private fun scrollToLogin(activeLogin: String) {
        if (leelooAdapter.plusButtonVisible) {
            scrollToAccountCircular(activeLogin)
        } else {
            scrollToAccount(activeLogin)
        }
    }

    private fun scrollToAccount(login: String) {
        if (login != lastLogin) {
            val accounts = leelooAdapter.accountList
            val index = accounts.indexOfFirst { it.login == login }
            // A scroll is skipped while the recycler is moving or the login is absent. lastLogin
            // then stays unchanged, so the next showAccounts with that login tries again.
            if (index != -1 && accountsRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                lastLogin = login
                zoomingLayoutManager.postOnAnimation {
                    // The offset places the avatar's left edge so that its middle lands at the
                    // center. A width of 1080 and an avatar of 200 give 440, spanning 440 to 640
                    // around 540.
                    zoomingLayoutManager.scrollToPositionWithOffset(index, zoomingLayoutManager.width / 2 - avatarSize / 2)
                }
            }
        }
    }

    private fun scrollToAccountCircular(login: String) {
        if (login != lastLogin) {
            val accounts = leelooAdapter.accountList
            val index = accounts.indexOfFirst { it.login == login }
            if (index != -1 && accountsRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                lastLogin = login
                var centerPosition = zoomingLayoutManager.centerPosition
                // The target is the copy of index within the block of profileCount positions that
                // holds the center. It may lie before or after the center.
                var position = computeLoopPosition(centerPosition, index)
                // move the looped position back to the middle of the range when it gets close to the start
                val shouldResetPosition = position < (Integer.MAX_VALUE / 8)
                if (shouldResetPosition) {
                    position = computeLoopPosition(Integer.MAX_VALUE / 2, index)
                    centerPosition = Integer.MAX_VALUE / 2
                }
                // Nothing is done when the target is already centered. After a reset the real
                // center differs from the assumed one, so the jump always proceeds.
                if (centerPosition == position && centerPosition != Integer.MAX_VALUE / 2) {
                    return
                }
                zoomingLayoutManager.postOnAnimation {
                    zoomingLayoutManager.scrollToPositionWithOffset(position, zoomingLayoutManager.width / 2 - avatarSize / 2)
                }
            }
        }
    }

    /**
     * Rounds center down to a multiple of profileCount and adds index. profileCount must be above
     * zero. With 3 profiles, center 1000 and index 2, the result is 999 + 2 = 1001.
     */
    private fun computeLoopPosition(centerPosition: Int, index: Int): Int {
        val currentOffset = centerPosition / leelooAdapter.profileCount * leelooAdapter.profileCount
        return currentOffset + index
    }

    override fun onAccountSelected(profile: MailboxProfile?, view: View?) {
        val drawerState = drawerFragment.getDrawerState()
        accountsAnalytic.trackAvatarClick(drawerState!!)
        // scrollToProfile records lastLogin before the superclass handles the selection, so a
        // later showAccounts with this login does not scroll again.
        scrollToProfile(profile, view)
        super.onAccountSelected(profile, view)
        if (drawerFragment.getDrawerState() == 4) {
            navDrawerResolver.closeNavigationDrawer()
        }
    }

    private fun scrollToProfile(profile: MailboxProfile?, view: View?) {
        val accounts = leelooAdapter.accounts!!
        val index = accounts.indexOfFirst { it.login == profile?.login }
        if (index != -1 && view != null) {
            lastLogin = profile!!.login
            // The scroll distance is the tapped view's center minus the recycler's center. With x
            // 700, width 200 and recycler width 1080, that is 800 − 540 = 260.
            accountsRecycler.smoothScrollBy((view.x + view.width / 2 - zoomingLayoutManager.width / 2).toInt(), 0)
        }
    }

    /**
     * Updates only the header text. The two-argument overload below selects the profile.
     */
    override fun onCenterItemChanged(childIndex: Int) = withProfileAt(childIndex) {
        setAccountInfo(it.login, it.fullName)
    }

    override fun onCenterItemChanged(childIndex: Int, centerView: View?) = withProfileAt(childIndex) {
        if (!it.isEmptyProfile) {
            // Calls the superclass directly, so this path skips the analytics, smooth scroll and
            // drawer close done by this class's onAccountSelected.
            super.onAccountSelected(it.profile, centerView)
        }
    }

    /**
     * Resolves an on-screen child index to its profile and runs block only for a real, non-empty
     * profile.
     */
    private fun withProfileAt(childIndex: Int, block: (ProfileWrapper) -> Unit) {
        val accountList = leelooAdapter.accounts
        if (accountList != null) {
            val view = zoomingLayoutManager.getChildAt(childIndex)
            // This is negative (NO_POSITION) when the view has no adapter position, and such
            // children are skipped.
            val position = (view?.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
            if (position >= 0) {
                // The modulo maps looped positions back into the list. With 3 accounts, position
                // 1001 gives index 2.
                accountList[position % accountList.size].also {
                    if (!it.isEmptyProfile) {
                        block(it)
                    }
                }
            }
        }
    }

    override fun setAccountInfo(login: String, fullName: String) {
        viewSwitcher.updateAccount(login, fullName)
    }

    companion object
}
