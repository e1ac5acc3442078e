package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

/**
 * Фабрика, которая создаёт только команду по отложенным записям, без команды для почтового ящика
 */
internal class UndoPendingCmdCreator<T> : BaseMultipleCommandCreator<T>{

    /**
     * Always null, so only the pending-record command from createCommand runs for these actions.
     */
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Map<PendingSyncAction, T>): Command<*, *>? {
        return null
    }

}
