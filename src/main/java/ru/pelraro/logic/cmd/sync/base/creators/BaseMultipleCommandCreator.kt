/*
 * Turns a batch of pending records keyed by PendingSyncAction into two commands. The record
 * command has a shared default built from the map's keys, and each implementer supplies the
 * mailbox command, which may be null.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

interface BaseMultipleCommandCreator<T> {

    fun createCommand(context: Context,
                      clazz: Class<T>,
                      columnId: String,
                      params: Map<PendingSyncAction, T>): Command<*, *> {
        // Only the keys are used here; the payload values matter only to createMailboxCommand.
        return PendingReferenceCmdFactory.createDeleteCommand(context, params.keys, clazz, columnId)
    }

    /**
     * Создаёт команду по обработке операции
     */
    fun createMailboxCommand(context: Context,
                             mailboxContext: MailboxContext,
                             params: Map<PendingSyncAction, T>): Command<*, *>?
}
