/*
 * Builds the command that applies a folder mark change, handing the Android context, mailbox
 * context and mark parameters unchanged to ChangeFolderMarkCommandGroup.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkParams
import ru.pelraro.data.cmd.database.sync.folders.mark.ChangeFolderMarkCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddChangeFolderMarkFactory : AddActionFactory<UpdateFolderMarkParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: UpdateFolderMarkParams): Command<*, *> {
        return ChangeFolderMarkCommandGroup(context, mailboxContext, params)
    }
}
