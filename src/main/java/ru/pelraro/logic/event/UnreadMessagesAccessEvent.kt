/*
 * Tells the listener a boolean taken from whether the data manager's current login has a valid
 * token. The value is rechecked on attach, on access and whenever the profile observer reports a
 * change. The observer is registered with the data manager in access and onAttach, and removed in
 * onDetach.
 */
package ru.pelraro.logic.event

import ru.pelraro.accessevent.EventOwner
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxProfileResourceObserver

class UnreadMessagesAccessEvent<T : UnreadMessagesAccessEvent.Listener>(owner: EventOwner<T>)
    : BasePresenterEvent<T, DataManager.ContextChangedListener>(owner)
{

    @Transient
    private val observer = object : MailboxProfileResourceObserver() {
        override fun onChanged() {
            super.onChanged()
            updateUnreadState()
        }
    }

    /**
     * Context changes are ignored here; the state is refreshed only through the profile observer.
     */
    override fun getCallHandler(owner: EventOwner<T>) = object : DataManager.ContextChangedListener {

        // Updates come through the profile observer instead
        override fun onContextChanged(context: MailboxContext?) {
        }
    }

    override fun access(holder: AccessCallBackHolder?) {
        dataManager.addProfileObserver(observer)
        updateUnreadState()
    }

    override fun onAttach(owner: EventOwner<T>?) {
        super.onAttach(owner)
        updateUnreadState()
        dataManager.addProfileObserver(observer)
    }

    override fun onDetach() {
        dataManager.removeProfileObserver(observer)
        super.onDetach()
    }

    private fun updateUnreadState() {
        // The reported value is the token validity of the current login, not a count of messages.
        val unread = dataManager.isTokenValid(dataManager.currentLogin)
        getOwnerOrThrow().listener.onUnreadChanged(unread)
    }

    override fun onCancelled() = true

    /**
     * Looked up through the owner on every use rather than stored, so it always follows the
     * currently attached owner.
     */
    private val dataManager: DataManager
        get() = getOwnerOrThrow().listener.dataManager

    interface Listener : DataManagerProvider {
        fun onUnreadChanged(state: Boolean)
    }
}
