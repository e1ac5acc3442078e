/*
 * Presents the mail cloud section as a chain of events. Showing the section creates an account
 * observer event, and each account change dispatches a refresh event. The listener callbacks then
 * show the cloud info, collapse the section when the cloud is unavailable, or navigate up on
 * cancel. A click is tracked with the cloud status and app-install flag before the view opens the
 * cloud.
 */
package ru.pelraro.ui.cloud.presenter

import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.content.impl.AppCloudInfoProvider
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.ui.fragments.mailbox.RefreshMailCloudInfoEvent

class CloudSectionPresenterImpl(
        private val view: CloudSectionPresenter.View,
        private val analytics: CloudSectionPresenter.Analytics,
        private val appCloudInfoProvider: AppCloudInfoProvider,
        eventExecutorFactory: EventExecutorFactory<CloudSectionPresenterImpl>,
        override val dataManager: DataManager,
        override val accountManager: AccountManagerWrapper
) : CurrentAccountObserverEvent.Listener, CloudSectionPresenter, RefreshMailCloudInfoEvent.Listener {

    /**
     * Built once with this presenter as owner; both events below go through it.
     */
    private val eventExecutor: EventExecutor<CloudSectionPresenterImpl> = eventExecutorFactory.createExecutor(this)

    override fun onSectionShown() {
        // The factory lambda wraps the owner supplied by the executor into a new account observer.
        eventExecutor.createEvent(CurrentAccountObserverEvent::class.java) { owner -> CurrentAccountObserverEvent(owner) }
    }

    override fun onCloudItemClicked(cloudInfo: UserMailCloudInfo) {
        // Tracking happens before the view opens the cloud, using the provider's status string as
        // the case name.
        analytics.trackCloudView(appCloudInfoProvider.getCloudStatus(cloudInfo),
                appCloudInfoProvider.isCloudAppInstalled())
        view.openCloud(cloudInfo, appCloudInfoProvider.isCloudAppInstalled())
    }

    override fun onAccountChanged(login: String, access: String?, refresh: String?) {
        // The tokens are ignored; any account change just requests fresh cloud info.
        eventExecutor.dispatchEvent { RefreshMailCloudInfoEvent(it) }
    }

    override fun onCloudInfo(info: UserMailCloudInfo?) {
        // A null result is dropped, so the view keeps showing whatever it had.
        if (info != null) view.showCloudInfo(info)
    }

    /**
     * While the cloud is unavailable the section is collapsed.
     */
    override fun onCloudUnavailable() {
        view.collapseSection()
    }

    override fun onCancelRequested() {
        view.navigateUp()
    }
}
