/*
 * Base event that passes mailbox context changes from the owner's data manager to
 * handleContextChange. On attach and on access it first delivers the current mailbox, then
 * registers a listener for later changes. On detach it unregisters that listener. Each change is
 * routed through the event's own handle call rather than straight to the subclass.
 */
package ru.pelraro.logic.event

import ru.pelraro.accessevent.EventOwner
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailboxContext

abstract class AbstractMailboxContextObserverEvent<T : DataManagerProvider>(owner: EventOwner<T>, ) : BasePresenterEvent<T, DataManager.ContextChangedListener>(owner) {
    /**
     * Marked transient, so it is skipped when the event is serialized. The same instance is both
     * added and removed, so removal matches what was registered.
     */
    @Transient
    private val contextListener = EventContextChangedListener(this)

    override fun onCancelled() = true
    override fun getCallHandler(owner: EventOwner<T>) = object : DataManager.ContextChangedListener {
        override fun onContextChanged(context: MailboxContext?) {
            handleContextChange(owner, context)
        }
    }

    abstract fun handleContextChange(owner: EventOwner<T>, context: MailboxContext?)

    override fun access(holder: AccessCallBackHolder?) {
        refreshContextSubscription()
    }

    override fun onAttach(owner: EventOwner<T>?) {
        super.onAttach(owner)
        refreshContextSubscription()
    }

    override fun onDetach() {
        (getOwnerOrThrow().listener as DataManagerProvider).dataManager.removeContextChangedListener(contextListener)
        super.onDetach()
    }

    /**
     * Delivering the current mailbox before subscribing means the subclass sees a state even if no
     * change ever follows.
     */
    private fun refreshContextSubscription() {
        contextListener.onContextChanged((getOwnerOrThrow().listener as DataManagerProvider).dataManager.currentMailbox)
        (getOwnerOrThrow().listener as DataManagerProvider).dataManager.addContextChangedListener(contextListener)
    }

    /**
     * Wraps each change in a Call and hands it to the callback, which is the event itself, so
     * delivery goes through its handle method.
     */
    private class EventContextChangedListener(private val callback: DataManager.Callback<DataManager.ContextChangedListener>) : DataManager.ContextChangedListener {
        override fun onContextChanged(context: MailboxContext?) {
            callback.handle(object : DataManager.Call<DataManager.ContextChangedListener> {
                override fun deliver(listener: DataManager.ContextChangedListener) {
                    listener.onContextChanged(context)
                }
            })
        }
    }
}
