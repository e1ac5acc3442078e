/*
 * Connects CloudSectionPresenter to a CloudOptionSection shown inside a SectionHolder.
 * attachToHolder builds the section, whose item click passes the current cloud info to the
 * presenter. The presenter then calls back to fill, collapse, open or track the section. Until
 * attachToHolder runs, cloudSection is null and the section calls do nothing. Opening the cloud
 * resolves a deeplink through the Navigator asynchronously. If no pending action comes back,
 * CloudAppActionObserver falls back to launching the cloud app or opening the store page.
 */
package ru.pelraro.ui.cloud

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.my.mail.R
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.NavigatorPendingAction
import ru.pelraro.logic.navigation.PendingActionObserver
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor
import ru.pelraro.logic.navigation.executor.ContextExecutor
import ru.pelraro.logic.navigation.segue.DeeplinkSegue
import ru.pelraro.logic.navigation.segue.OpenCloudPlayMarketSegue
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.cloud.presenter.CloudSectionPresenter
import ru.pelraro.ui.fragments.adapter.CloudOptionSection
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryCreator
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.SectionHolder
import ru.pelraro.utils.Locator
import ru.pelraro.utils.safeutils.PackageManagerUtil

class CloudSectionView (private val context: Context,
                        private val activity: Activity,
                        private val navigator: ViewNavigator,
                        presenterFactory: PresenterFactory,
                        lifecycle: Lifecycle,
                        accessProcessorState: AccessProcessorState,
                        errorDelegate: AccessibilityErrorDelegate) :

    CloudSectionPresenter.Analytics,
    CloudSectionPresenter.View  {

    /**
     * The presenter is built here with this object as both its analytics sink and its view.
     */
    private val presenter = presenterFactory.createCloudSectionPresenter(this, this, lifecycle, accessProcessorState, errorDelegate, context)

    private var cloudSection: CloudOptionSection? = null
    private var sectionHolder: SectionHolder? = null

    fun getContext(): Context = context

    fun attachToHolder(sectionHolder: SectionHolder) {
        this.sectionHolder = sectionHolder
        val factory = OptionItemInfoFactoryCreator.create(context)
        // The lambda reads cloudSection at click time; a click before any cloud info is set is
        // ignored.
        cloudSection = CloudOptionSection (context, factory.createCloudItem {
            cloudSection?.getCloudInfo()?.let {
                presenter.onCloudItemClicked(it)
            }
        })
        cloudSection?.let {
            sectionHolder.onSectionSelected(it)
        }
    }

    fun updateVisibility(expanded: Boolean) {
        cloudSection?.apply {
            setExpanded(expanded)
            // The top placeholder is hidden again on each visibility change, not just at attach.
            setTopPlaceholderVisibility(8)
        }
    }

    /**
     * The info is stored first so the holder sees filled content when told the section expanded.
     */
    override fun showCloudInfo(cloudInfo: UserMailCloudInfo) {
        cloudSection?.setCloudInfo(cloudInfo)
        cloudSection?.let {
            sectionHolder?.onSectionExpanded(it)
        }
    }

    override fun collapseSection() {
        cloudSection?.let {
            sectionHolder?.onSectionCollapsed(it)
        }
    }

    override fun navigateUp() {
        navigator.navigateUp()
    }

    override fun openCloud(cloudInfo: UserMailCloudInfo, installed: Boolean) {
        // The deeplink is the configured prefix with the account login appended directly.
        val cloudUri = context.getString(R.string.app_mail_cloud_home_deeplink) + cloudInfo.login
        val contextExecutor = ActivityContextExecutor(activity)
        contextExecutor.getExtras().putString("account_login", cloudInfo.login)
        val intentPreparingPendingActions = listOf(DeeplinkSegue(context))
        // Resolution runs asynchronously, and its result is delivered on the main thread to the
        // observer, which owns the fallback logic.
        Locator.from(context).locate(Navigator::class.java).findAction(cloudUri, intentPreparingPendingActions)
            .observe(Schedulers.mainThread(), CloudAppActionObserver(contextExecutor, cloudInfo.login, cloudUri, installed, this))
    }

    private fun launchCloudOrMarket(login: String, cloudUri: String) {
        // A null default stands for failure.
        val intent = PackageManagerUtil
                .from(context)
                .getLaunchIntentForPackage(context.getString(R.string.cloud_package_name))
                .withDefault(null)
                .execute()
        // No launch intent for the cloud package means the app cannot be started, so the store is
        // opened instead.
        if (intent == null) {
            openPlayMarket(login, cloudUri)
            return
        }

        // This assignment replaces any flags the launch intent already carried.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val componentName = PackageManagerUtil
                .from(context)
                .resolveActivity(intent)
                .withDefault(null)
                .execute()
        // A launch intent alone is not enough; it must also resolve to an activity before it is
        // started.
        val isInstalled = componentName != null
        if (!isInstalled) {
            openPlayMarket(login, cloudUri)
        } else {
            context.startActivity(intent)
        }
    }

    private fun openPlayMarket(login: String, cloudUri: String) {
        val segues = listOf(OpenCloudPlayMarketSegue(context))
        val contextExecutor = ActivityContextExecutor(activity)
        contextExecutor.getExtras().putString("account_login", login)
        Locator.from(context).locate(Navigator::class.java)
            .findAction(cloudUri, segues)
            .observe(Schedulers.mainThread(), PendingActionObserver(contextExecutor))
    }

    @Analytics
    override fun trackCloudView(@Analytics.Param viewCase: String, @Analytics.Param installed: Boolean) {
        // A LinkedHashMap keeps the parameters in insertion order when logged.
        val params = LinkedHashMap<String, String>()
        params["viewCase"] = viewCase
        params["installed"] = installed.toString()
        // Events are dropped when running with a DummyContext.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("CloudFixButton_Action", params)
        }
    }

    /**
     * Re-runs the presenter's section-shown handling, which may lead to showCloudInfo or
     * collapseSection.
     */
    fun refresh() {
        presenter.onSectionShown()
    }

    class CloudAppActionObserver(
        private val executor: ContextExecutor<*>, private val login: String,
        private val link: String, private val installed: Boolean, cloudSectionView: CloudSectionView) : ObservableFuture.Observer<NavigatorPendingAction?> {

        /**
         * Held weakly so a pending navigation result does not keep the section alive; if it has
         * been collected, no fallback runs.
         */
        private val viewRef = WeakReference(cloudSectionView)
        override fun onDone(result: NavigatorPendingAction?) {
            handlePendingAction(result)
        }

        /**
         * Errors and cancellation end the flow with no fallback navigation.
         */
        override fun onError(error: Exception) {
        }

        override fun onCancelled() {
        }

        /**
         * A resolved action runs with the executor that carries the login extra. With null and
         * installed true, the app launch is tried; with installed false, the store opens directly.
         */
        fun handlePendingAction(pendingAction: NavigatorPendingAction?) {
            if (pendingAction != null) {
                pendingAction.execute(executor)
            } else {
                val cloudSectionViewRef = viewRef.get()
                cloudSectionViewRef?.run {
                    if (installed) {
                        // Even when reported installed, launchCloudOrMarket still checks the
                        // package and can end at the store.
                        launchCloudOrMarket(login, link)
                    } else {
                        openPlayMarket(login, link)
                    }
                }
            }
        }
    }
}
