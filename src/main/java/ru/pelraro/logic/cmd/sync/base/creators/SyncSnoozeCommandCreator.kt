/*
 * Turns one pending snooze record into a SyncSnoozedMessagesCommandGroup. The record command is
 * the SingleCommandCreator default.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.reminder.SyncSnoozedMessagesCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

internal class SyncSnoozeCommandCreator : SingleCommandCreator<ChangeSnoozeSyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeSnoozeSyncInfo>): Command<*, *>? {
        // Only the payload's id reaches the command group; its other fields and the
        // PendingSyncAction are not passed on.
        return SyncSnoozedMessagesCommandGroup(context, mailboxContext, params.second.id)
    }
}
