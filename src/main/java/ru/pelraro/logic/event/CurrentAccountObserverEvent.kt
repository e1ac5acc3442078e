/*
 * Tells the listener the current account's login and stored first and last names each time the
 * mailbox context changes.
 */
package ru.pelraro.logic.event

import android.accounts.Account
import ru.pelraro.accessevent.EventOwner
import ru.pelraro.logic.content.AccountManagerProvider
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailboxContext

class CurrentAccountObserverEvent<T : CurrentAccountObserverEvent.Listener>(owner : EventOwner<T>) : AbstractMailboxContextObserverEvent<T>(owner){

    override fun handleContextChange(owner: EventOwner<T>, context: MailboxContext?) {
        // Nothing is reported when the context, its profile or the login is null. The names come
        // from peekAuthToken on an account of type com.my.mail and may be null.
        context?.profile?.login?.let { login ->
            val account = Account(login, "com.my.mail")
            val accountManagerWrapper = owner.listener.accountManager
            val firstName = accountManagerWrapper.peekAuthToken(account, "account_key_first_name")
            val lastName = accountManagerWrapper.peekAuthToken(account, "account_key_last_name")
            owner.listener.onAccountChanged(login, firstName, lastName)
        }
    }

    interface Listener : AccountManagerProvider, DataManagerProvider {
        fun onAccountChanged(currentLogin: String,  firstName : String?, lastName : String?)
    }
}
