/*
 * Sync factory for snooze rows: ids come from the row's id field, and each built action holds one
 * row for SyncSnoozeCommandCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.cmd.sync.base.creators.SyncSnoozeCommandCreator

class SyncSnoozeFactory : SyncActionsFactory<ChangeSnoozeSyncInfo>(ChangeSnoozeSyncInfo::class.java) {

    override fun idOf(param: ChangeSnoozeSyncInfo): Int {
        return param.id
    }

    override fun createBuilder(): PendingActionBuilder<ChangeSnoozeSyncInfo> {
        return SinglePendingActionBuilder(getClazz(), idColumnName(), SyncSnoozeCommandCreator())
    }
}
