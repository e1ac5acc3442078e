/*
 * Base for creators that handle one pending record. The record command comes from a shared
 * default, and each implementer supplies the mailbox command.
 */
package ru.pelraro.logic.cmd.sync.base.creators

import android.content.Context
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

/**
 * Базовый тип фабрики команд с единственным типом данных
 */
interface SingleCommandCreator<T> {

    fun createCommand(context: Context, clazz: Class<T>, columnId: String, params: Pair<PendingSyncAction, T>): Command<*, *> {
        // Wraps the single PendingSyncAction in a one-element set, so the same factory call that
        // serves batches also serves one record.
        return PendingReferenceCmdFactory.createDeleteCommand(context, setOf(params.first), clazz, columnId)
    }

    fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, T>): Command<*, *>?

}
