/*
 * Sync factory for folder mark rows: ids come from the row's id field, and each built action holds
 * one row handled by FolderMarkCommandCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.cmd.sync.base.creators.FolderMarkCommandCreator

class SyncChangeFolderMarkFactory : SyncActionsFactory<ChangeFolderMarkSyncInfo>(ChangeFolderMarkSyncInfo::class.java) {
    override fun idOf(param: ChangeFolderMarkSyncInfo): Int {
        return param.id
    }

    override fun createBuilder(): PendingActionBuilder<ChangeFolderMarkSyncInfo> {
        return SinglePendingActionBuilder(getClazz(), idColumnName(), FolderMarkCommandCreator())
    }
}
