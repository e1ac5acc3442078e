/*
 * Sync factory for folder move rows: ids come from the row's id field, and each built action holds
 * one row handled by FolderMoveCommandCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.cmd.sync.base.creators.FolderMoveCommandCreator

class SyncChangeFolderMoveFactory : SyncActionsFactory<ChangeFolderMoveSyncInfo>(ChangeFolderMoveSyncInfo::class.java){
    override fun idOf(param: ChangeFolderMoveSyncInfo): Int {
        return param.id
    }

    override fun createBuilder(): PendingActionBuilder<ChangeFolderMoveSyncInfo> {
        return SinglePendingActionBuilder(getClazz(), idColumnName(), FolderMoveCommandCreator())
    }
}
