/*
 * Collects only pending sync actions whose status is undo, each mapped to its value, and turns
 * them into one composite pending action for the given class, column and command creator. build
 * yields null when nothing was collected.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.CompositePendingAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.cmd.sync.base.creators.BaseMultipleCommandCreator

class UndoPendingActionBuilder<P>(private val clazz: Class<P>, private val columnId: String,
                                  private val syncCreator : BaseMultipleCommandCreator<P>) : PendingActionBuilder<P> {
    private val actions = mutableMapOf<PendingSyncAction, P>()

    override fun add(action: PendingSyncAction, value: P): Boolean {
        return if (action.isStatusUndo()) {
            // The map is keyed by the action, so adding the same action again replaces its earlier
            // value.
            actions[action] = value
            return true
        } else {
            return false
        }
    }

    override fun build(): PendingAction? {
        return if (actions.isNotEmpty()) CompositePendingAction(clazz, columnId, syncCreator, actions) else null
    }
}
