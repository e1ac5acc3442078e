/*
 * Wraps a karma unsubscribe request in a KarmaUnsubscribeMessagePendingCmd, passing the whole
 * KarmaParams object rather than its separate fields.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.logic.cmd.karma.KarmaUnsubscribeMessagePendingCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddKarmaUnsubscribeFactory: AddActionFactory<KarmaParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: KarmaParams): Command<*, *> {
        return KarmaUnsubscribeMessagePendingCmd(context, mailboxContext, params)
    }
}
