/*
 * Turns an UpdateSnoozeParams request into an UpdateSnoozeCommandGroup, unpacking it as mail id,
 * snooze time and enabled flag alongside both contexts.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.logic.cmd.reminder.UpdateSnoozeCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddRemindLetterFactory : AddActionFactory<UpdateSnoozeParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: UpdateSnoozeParams): Command<*, *> {
        return UpdateSnoozeCommandGroup(context, mailboxContext, params.mailId, params.snoozeTime, params.isEnabled)
    }
}
