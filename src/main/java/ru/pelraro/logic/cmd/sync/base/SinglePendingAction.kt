/*
 * Pairs one pending sync record and its payload with a single-record command creator, and
 * delegates both command builds to it, passing the stored class, column id and pair. Equality is
 * value-based, so instances built from equal inputs count as one action.
 */
package ru.pelraro.logic.cmd.sync.base

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.creators.SingleCommandCreator
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

/**
 *  Вспомогательный тип представления действий
 **/
internal class SinglePendingAction<T>(private val clazz: Class<T>,
                                      private val columnId: String,
                                      private val syncCmdCreator: SingleCommandCreator<T>,
                                      private val params: Pair<PendingSyncAction, T>) : PendingAction {

    /**
     * Null means the creator has nothing to run against the mailbox.
     */
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext): Command<*, *>? =
            syncCmdCreator.createMailboxCommand(context, mailboxContext, params)

    override fun createCommand(context: Context): Command<*, *> =
            syncCmdCreator.createCommand(context, clazz, columnId, params)

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        val pendingAction = other as SinglePendingAction<*>
        if (clazz != pendingAction.clazz)
            return false
        if (columnId != pendingAction.columnId)
            return false
        // Creators are compared by runtime class only, so two separate instances of one creator
        // type still match.
        if (syncCmdCreator.javaClass != pendingAction.syncCmdCreator.javaClass)
            return false
        return params == pendingAction.params
    }

    /**
     * Leaving the creator out of the hash stays consistent with equals, which only adds that extra
     * check.
     */
    override fun hashCode(): Int {
        var result = clazz.hashCode()
        result = 31 * result + columnId.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }
}
