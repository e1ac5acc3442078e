/*
 * Sync factory for karma unsubscribe rows: ids come from the row's id field, and each built action
 * holds one row for SyncKarmaUnsubscribeCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.logic.cmd.sync.base.creators.SyncKarmaUnsubscribeCreator

class SyncKarmaUnsubscribeFactory: SyncActionsFactory<KarmaUnsubscribeInfo>(KarmaUnsubscribeInfo::class.java) {
    override fun idOf(param: KarmaUnsubscribeInfo): Int {
        return param.id
    }

    override fun createBuilder(): PendingActionBuilder<KarmaUnsubscribeInfo> {
        return SinglePendingActionBuilder(getClazz(), idColumnName(), SyncKarmaUnsubscribeCreator())
    }

}
