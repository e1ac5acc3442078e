/*
 * Bottom drawer that hosts the leeloo account chooser and also serves as its navigator. It builds
 * the chooser on attach from the hosting activity, which is expected to be a BaseMailActivity that
 * also implements AccountSelectionListener and NavDrawerResolver. Its own create, save and destroy
 * callbacks are forwarded to a private LifecycleImpl, so the chooser's presenters follow the
 * drawer's lifecycle. The accessor state is set on attach and reset on detach, which brackets the
 * chooser's lifetime.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.accessevent.AccessProcessorStateImpl
import ru.pelraro.accessevent.LifecycleImpl
import ru.pelraro.logic.design.DesignManager
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.account.LeelooAccountChooserView
import ru.pelraro.ui.bottomdrawer.BottomDrawerFragment
import ru.pelraro.utils.CastUtils
import ru.pelraro.utils.Locator

/**
 * The drawer of accounts of the leeloo design: a bottom drawer with the account carousel. It
 * keeps the lifecycle and access state its presenters need, the way access fragments do.
 */
class AccountsDrawer : BottomDrawerFragment(), ViewNavigator {

    /**
     * The chooser receives this lifecycle. It is fed from onCreate, onSaveInstanceState and
     * onDestroy below.
     */
    private val lifecycle = LifecycleImpl()
    /**
     * Accessor state handed to the chooser. It is set in onAttach and reset in onDetach.
     */
    private val processorState = AccessProcessorStateImpl()
    /**
     * Null before attach and after detach. The ?. calls in onCreateView and onResume skip work in
     * those windows.
     */
    private var chooserView: LeelooAccountChooserView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        val mailActivity = CastUtils.cast(activity, BaseMailActivity::class.java)
        // The accessor is set before the chooser is created, so it is already in place when the
        // chooser receives processorState.
        processorState.onAccessorSet(mailActivity.simpleAccessor)
        chooserView = LeelooAccountChooserView(
                context.applicationContext,
                this,
                activity,
                Locator.from(context).locate(PresenterFactory::class.java),
                lifecycle,
                processorState,
                CastUtils.cast(activity, AccountSelectionListener::class.java),
                mailActivity.accessibilityErrorDelegate,
                this,
                CastUtils.cast(activity, NavDrawerResolver::class.java),
                Locator.from(context).locate(DesignManager::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.leeloo_accounts_drawer, container, false)
        // Binds the chooser's header to the freshly inflated layout. This is skipped if no chooser
        // exists.
        chooserView?.initHeader(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads the account list each time the drawer resumes.
        chooserView?.refreshAccounts()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        lifecycle.onSaveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        processorState.onAccessorReset()
        // Dropped here so the detached drawer keeps no chooser built around the old activity.
        chooserView = null
    }

    /**
     * Slides the drawer away.
     */
    fun hide() {
        closeDrawer()
    }

    /**
     * Up navigation is allowed only while the fragment is added. navigateUp then closes the
     * drawer, just as hide does.
     */
    override val isNavigateUpAllowed: Boolean
        get() = isAdded

    override fun navigateUp() {
        closeDrawer()
    }
}
