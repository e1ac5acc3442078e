/*
 * Turns one pending unsubscribe record into a SyncKarmaUnsubscribeCmd. The record command is the
 * SingleCommandCreator default.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.karma.SyncKarmaUnsubscribeCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

internal class SyncKarmaUnsubscribeCreator : SingleCommandCreator<KarmaUnsubscribeInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, KarmaUnsubscribeInfo>): Command<*, *>? {
        // Only the payload's id reaches the command; its other fields and the PendingSyncAction
        // are not passed on.
        return SyncKarmaUnsubscribeCmd(context, mailboxContext, params.second.id)
    }
}
