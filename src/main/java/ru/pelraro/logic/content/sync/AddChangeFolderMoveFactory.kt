/*
 * Builds the command that applies a folder move, handing the Android context, mailbox context and
 * move parameters unchanged to ChangeFolderMoveCommandGroup.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams
import ru.pelraro.data.cmd.database.sync.folders.move.ChangeFolderMoveCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddChangeFolderMoveFactory : AddActionFactory<UpdateFolderMoveParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: UpdateFolderMoveParams): Command<*, *> {
        return ChangeFolderMoveCommandGroup(context, mailboxContext, params)
    }
}
