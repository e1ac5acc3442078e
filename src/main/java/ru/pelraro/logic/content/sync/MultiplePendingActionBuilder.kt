/*
 * Batches pending sync actions whose values match the first one into a single
 * CompositePendingAction. The first add always succeeds and fixes the reference value; each later
 * add succeeds only while the batch is within the size cap and the creator's matcher accepts the
 * new value against the first. A refused add changes nothing, so the caller can keep that action
 * for another builder.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.CompositePendingAction
import ru.pelraro.logic.cmd.sync.base.PendingAction
import ru.pelraro.logic.cmd.sync.base.creators.MultipleCommandCreatorWithMatcher

class MultiplePendingActionBuilder<P> internal constructor(private val paramClass: Class<P>,
                                                          private val idColumn: String,
                                                          private val commandCreator: MultipleCommandCreatorWithMatcher<P>) : PendingActionBuilder<P> {

    companion object {}

    private val actions: MutableMap<PendingSyncAction, P> = HashMap()
    private var firstValue: P? = null

    fun maxSize(): Int {
        return 100
    }

    override fun add(action: PendingSyncAction, value: P): Boolean {
        if (firstValue == null) {
            firstValue = value
            actions[action] = value
            return true
        } else {
            // Size is checked before inserting, so a batch already holding 100 entries still
            // accepts one more and can reach 101.
            val result = actions.size <= maxSize() && commandCreator.matches(firstValue!!, value)
            if (result) {
                actions[action] = value
            }
            return result
        }
    }

    override fun build(): PendingAction? {
        return if (actions.isEmpty()) {
            null
        } else {
            return CompositePendingAction(paramClass, idColumn, commandCreator, actions)
        }
    }
}
