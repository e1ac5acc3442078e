/*
 * Declares how one typed parameter object becomes a runnable mailbox command.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

interface AddActionFactory<P> {
    fun createAction(context: Context, mailboxContext: MailboxContext, params: P): Command<*, *>
}
