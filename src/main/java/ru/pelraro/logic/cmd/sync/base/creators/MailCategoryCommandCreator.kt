/*
 * Turns one pending mail-category record into a SyncMailCategoryCommandGroup for the mailbox. The
 * record command is the SingleCommandCreator default.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.cmd.sync.categories.SyncMailCategoryCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

internal class MailCategoryCommandCreator : SingleCommandCreator<ChangeMailCategorySyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeMailCategorySyncInfo>): Command<*, *>? {
        // Only the payload in second is passed on; the PendingSyncAction in first is not used
        // here.
        return SyncMailCategoryCommandGroup(context, mailboxContext, params.second)
    }
}
