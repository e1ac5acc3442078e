/*
 * Drives the new-email popup. Once the view is ready it builds a contacts observer event and gives
 * the view a list of contacts that leaves out the current login. Each click opens a new email,
 * closes the popup and logs an analytics event. The event field is lateinit and is set only in
 * onViewReady, so that call must come before any click, show request or contacts change, because
 * all of them read it. Analytics calls are skipped whenever the context is a DummyContext.
 */
package ru.pelraro.ui.emailpopup

import android.content.Context
import androidx.annotation.Keep
import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "NewEmailPopupPresenterImpl", logLevel = Level.D)
class NewEmailPopupPresenterImpl(
    private val view: NewEmailPopupPresenter.View,
    private val context: Context,
    eventExecutorFactory: EventExecutorFactory<NewEmailPopupPresenterImpl>
) : ContactsObserverEvent.Listener, NewEmailPopupPresenter {

    /**
     * Read once at construction. showSender and delay are read from it on every show, and delay
     * also caps how many contacts are listed.
     */
    private val config: Configuration.NewEmailPopupConfig =
        ConfigurationRepositoryImpl.from(context).configuration.newEmailPopupConfig
    /**
     * Declared as an override although NewEmailPopupPresenter has no such member, so
     * ContactsObserverEvent.Listener requires it; getAccount also reads the current login through
     * it.
     */
    override val dataManager: DataManager = CommonDataManager.from(context)
    private lateinit var event: ContactsObserverEvent<NewEmailPopupPresenterImpl>
    private val eventExecutor: EventExecutor<NewEmailPopupPresenterImpl> =
        eventExecutorFactory.createExecutor(this)

    override fun onViewReady(shouldShow: Boolean) {
        log.d("onViewReady!")
        event = eventExecutor.createEvent(ContactsObserverEvent::class.java) {
            // A positive delay is passed one higher, so 3 becomes 4, while zero or a negative
            // delay passes 0. getFilteredContacts then drops the current login and takes delay
            // entries, so with 3 it can still return 3.
            ContactsObserverEvent(it, if (config.delay > 0) config.delay + 1 else 0)
        }
        if (shouldShow) {
            log.d("Showing view!")
            view.showContactsWithSelection(getFilteredContacts(), config.showSender, false)
        }
    }

    override fun onContactClicked(contact: ContactModel, position: Int) {
        log.d("onContactClicked! Email=${contact.email}, position=$position")
        view.openNewEmail(contact.email, WayToOpenNewEmail.NEW_EMAIL_POPUP_CONTACT_CLICKED)
        view.closePopup()
        // Analytics positions are one-based: a click on position 0 is logged as 1.
        trackContactClicked(position + 1)
    }

    override fun onEmailToMyselfClicked() {
        log.d("onEmailToMyselfClicked!!")
        // Passes the current login from the event as the recipient, so the new email is addressed
        // to the user's own account.
        view.openNewEmail(event.currentLogin,
            WayToOpenNewEmail.NEW_EMAIL_POPUP_EMAIL_TO_MYSELF)
        view.closePopup()
        trackEmailToMyselfClicked()

    }

    override fun onWriteNewEmailClicked() {
        log.d("onWriteNewEmailClicked!")
        // Passes a null recipient, unlike the other two click handlers.
        view.openNewEmail(null, WayToOpenNewEmail.NEW_EMAIL_POPUP_WRITE_EMAIL)
        view.closePopup()
        trackWriteEmailClicked()
    }

    override fun onShowRequested() {
        log.d("onShowRequested!")
        val filteredContacts = getFilteredContacts()
        val showSender = config.showSender
        view.showContactsWithSelection(filteredContacts, showSender, true)
        // Only explicit show requests log the view event, and the count is taken after filtering,
        // so it is at most config.delay.
        trackPopupShown(filteredContacts.size, showSender)
    }

    override fun onContactsChanged() {
        // Changes that arrive while the popup is closed are ignored; while it is open, the list is
        // redrawn with showContacts rather than showContactsWithSelection.
        if (view.isPopupShown()) {
            log.d("Updating contacts for opened popup!")
            view.showContacts(getFilteredContacts(), config.showSender)
            trackContactsUpdated()
        }
    }

    // Contacts other than the current account, limited to the configured count
    private fun getFilteredContacts() =
        event.getContactList().filter { it.email != event.currentLogin }.take(config.delay)


    @Analytics
    private fun trackPopupShown(
        @Analytics.Param contactsCount: Int,
        @Analytics.Param emailToMyselfEnabled: Boolean
    ) {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_View", linkedMapOf(
                    "contacts_count" to contactsCount.toString(),
                    "email_to_myself_enabled" to emailToMyselfEnabled.toString()
                ))
        }
    }

    @Analytics
    private fun trackContactClicked(@Analytics.Param position: Int) {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_ContactClicked_Action",
                    linkedMapOf("position" to position.toString()))
        }
    }

    @Analytics
    private fun trackEmailToMyselfClicked() {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_EmailToMyselfClicked_Action", linkedMapOf())
        }
    }

    @Analytics
    private fun trackWriteEmailClicked() {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_WriteEmailClicked_Action", linkedMapOf())
        }
    }

    @Analytics
    override fun onCancelled(@Analytics.Param way: NewEmailPopupPresenter.CancelWay) {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_Cancelled_Action", linkedMapOf(
                    "way" to way.toString()
                ))
        }
    }

    @Analytics
    private fun trackContactsUpdated() {
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("NewEmailPopup_ContactsUpdated_Event", linkedMapOf())
        }
    }

    @Keep
    private fun getAccount(): String = dataManager.currentMailbox.profile.login

    @Keep
    private fun getContext(): Context = context

    companion object {
        private val log = Log.getLog(NewEmailPopupPresenter::class.java)
    }
}
