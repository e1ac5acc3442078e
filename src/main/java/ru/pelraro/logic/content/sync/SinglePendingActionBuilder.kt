/*
 * Holds exactly one pending action with its value and turns it into a SinglePendingAction. The
 * first add is stored and reports true; every later add is refused without replacing it, so a
 * caller with more actions must start a new builder. Build returns null when nothing was added.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.cmd.sync.base.SinglePendingAction
import ru.pelraro.logic.cmd.sync.base.creators.SingleCommandCreator

class SinglePendingActionBuilder<P>(private val paramClass: Class<P>,
                                    private val columnId: String,
                                    private val syncCreator: SingleCommandCreator<P>) : PendingActionBuilder<P> {

    private fun <P> createPair(action: PendingSyncAction, value: P): Pair<PendingSyncAction, P> {
        return action to value
    }

    private var pendingPair: Pair<PendingSyncAction, P>? = null

    override fun add(action: PendingSyncAction, value: P): Boolean {
        if (pendingPair == null) {
            pendingPair = createPair(action, value)
            return true
        } else {
            return false
        }
    }

    override fun build(): PendingAction? {
        return pendingPair?.let {
            SinglePendingAction(paramClass, columnId, syncCreator, it)
        }
    }

}
