/*
 * Pairs a map of pending sync records and their payloads with a batch command creator, and
 * delegates both command builds to it, passing the stored class, column id and map. Equality is
 * value-based, so instances built from equal inputs count as one action.
 */
package ru.pelraro.logic.cmd.sync.base

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.base.creators.BaseMultipleCommandCreator
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

/**
 * Композитный тип представления действий
 */
internal class CompositePendingAction<T>(private val clazz: Class<T>,
                                         private val columnId: String,
                                         private val synCmdCreator : BaseMultipleCommandCreator<T>,
                                         private val params: Map<PendingSyncAction, T>) : PendingAction {

    /**
     * Null means there is nothing to run against the mailbox; UndoPendingCmdCreator always returns
     * null here.
     */
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext): Command<*, *>? =
            synCmdCreator.createMailboxCommand(context, mailboxContext, params)

    override fun createCommand(context: Context): Command<*, *> =
            synCmdCreator.createCommand(context, clazz, columnId, params)

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        val pendingAction = other as CompositePendingAction<*>
        if (clazz != pendingAction.clazz)
            return false
        if (columnId != pendingAction.columnId)
            return false
        // Creators are compared by runtime class only, so two separate instances of one creator
        // type still match.
        if (synCmdCreator.javaClass != pendingAction.synCmdCreator.javaClass)
            return false
        return params == pendingAction.params
    }

    /**
     * The creator is left out of the hash, which stays consistent with equals because equals only
     * adds that check.
     */
    override fun hashCode(): Int {
        var result = clazz.hashCode()
        result = 31 * result + columnId.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }
}
