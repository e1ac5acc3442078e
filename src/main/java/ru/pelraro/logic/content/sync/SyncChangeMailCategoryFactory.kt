/*
 * Sync factory for mail category rows: ids come from the row's id field, and each built action
 * holds one row handled by MailCategoryCommandCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.cmd.sync.base.creators.MailCategoryCommandCreator

class SyncChangeMailCategoryFactory : SyncActionsFactory<ChangeMailCategorySyncInfo>(ChangeMailCategorySyncInfo::class.java) {
    override fun idOf(param: ChangeMailCategorySyncInfo): Int {
        return param.id
    }

    override fun createBuilder(): PendingActionBuilder<ChangeMailCategorySyncInfo> {
        return SinglePendingActionBuilder(getClazz(), idColumnName(), MailCategoryCommandCreator())
    }

}
