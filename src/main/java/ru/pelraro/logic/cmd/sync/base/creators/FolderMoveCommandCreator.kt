/*
 * Turns one pending folder-move record into a SyncFolderMoveCommandGroup for the mailbox. The
 * record command is the SingleCommandCreator default.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.cmd.sync.folders.SyncFolderMoveCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

internal class FolderMoveCommandCreator : SingleCommandCreator<ChangeFolderMoveSyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeFolderMoveSyncInfo>): Command<*, *>? {
        // Only the payload in second is passed on; the PendingSyncAction in first is not used
        // here.
        return SyncFolderMoveCommandGroup(context, mailboxContext, params.second)
    }
}
