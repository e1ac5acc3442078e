/*
 * Caches the contact list for the current mailbox account. When the mailbox context reports a new
 * non-blank login and the limit is positive, it asks the listener's data manager for up to
 * maxContactsCount contacts. The callback maps the results to ContactModel. Only if the list
 * differs does it replace the cache and call onContactsChanged. Readers get a read-only view
 * through getContactList.
 */
package ru.pelraro.ui.emailpopup

import java.util.Collections

import ru.pelraro.accessevent.EventOwner
import ru.pelraro.data.contact.Contact
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.event.AbstractMailboxContextObserverEvent
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ContactsObserverEvent")
class ContactsObserverEvent<T : ContactsObserverEvent.Listener>(
        eventOwner: EventOwner<T>,
        private val maxContactsCount: Int
) : AbstractMailboxContextObserverEvent<T>(eventOwner) {

    /**
     * Excluded from serialization; holds the last loaded contacts and is compared by value on each
     * load.
     */
    @Transient
    private val contactList: MutableList<ContactModel> = ArrayList()

    /**
     * Starts empty, so the first non-blank login always triggers a load.
     */
    var currentLogin: String = ""
        private set

    @Transient
    private val contactsCallback: DataManager.Callback<DataManager.GetContactsListener> = DataManager.Callback { call ->
            call?.deliver(object : DataManager.GetContactsListener {
                override fun onContactsLoaded(contacts: List<Contact>) {
                    sLog.d("Got ${contacts.size} contacts from data manager")
                    val newList = contacts.map { ContactModel(it.email, it.displayName) }
                    // Data class equality makes an identical reload, with the same emails, names
                    // and order, notify no one.
                    if (this@ContactsObserverEvent.contactList != newList) {
                        this@ContactsObserverEvent.contactList.clear()
                        this@ContactsObserverEvent.contactList.addAll(newList)
                        owner?.listener?.onContactsChanged()
                    }
                }

                override fun onContactsFailed() {
                    // On failure the previous list stays cached and the listener is not told.
                    sLog.e("Loading contacts failed!")
                }
            })
        }

    fun getContactList(): List<ContactModel> {
        // A wrapping view, not a copy, so it reflects later replacements of the cache.
        return Collections.unmodifiableList(contactList)
    }

    override fun handleContextChange(owner: EventOwner<T>, context: MailboxContext?) {
        val newLogin: String? = context?.profile?.login
        // Example: with a limit of 20, switching from login a to b loads once; a repeat of b, a
        // blank login or a limit of 0 loads nothing.
        if (newLogin != null && !newLogin.isNullOrBlank() && newLogin != currentLogin && maxContactsCount > 0) {
            currentLogin = newLogin
            loadContacts(AccessCallBackHolder(this, this))
        }
    }

    private fun loadContacts(holder: AccessCallBackHolder) {
        // If the owner, listener or data manager is missing, the request is skipped silently.
        owner?.listener?.dataManager?.loadContacts(holder, contactsCallback, maxContactsCount)
    }

    interface Listener : DataManagerProvider {
        fun onContactsChanged()
    }

    companion object {
        private val sLog = Log.getLog(ContactsObserverEvent::class.java)
    }
}
