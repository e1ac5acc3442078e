/*
 * Turns a ChangeMetaThreadParams request into a ChangeMetaThreadCommandGroup, unpacking it as mail
 * id, thread id and enabled flag alongside both contexts.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.categories.ChangeMetaThreadCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddChangeMetaThreadFactory : AddActionFactory<ChangeMetaThreadParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: ChangeMetaThreadParams): Command<*, *> {
        return ChangeMetaThreadCommandGroup(context, mailboxContext, params.mailId, params.threadId, params.enabled)
    }
}
