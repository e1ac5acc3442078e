/*
 * A schedulable job that runs PrefetchSmartReplyCmd for one account, building a fresh mailbox
 * context and timer on each createCommand call. Equality and hash depend only on the account.
 */
package ru.pelraro.logic.cmd.prefetch

import android.content.Context
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job
import ru.pelraro.utils.TimeUtils

class PushSmartRepliesPrefetchJob(val account: String) : Job("PushFolderSyncJob") {
    override fun createCommand(context: Context): Command<*, CommandStatus<*>> = PrefetchSmartReplyCmd(context, BaseMailboxContext(MailboxProfile(account)), TimeUtils.Time()) as Command<*, CommandStatus<*>>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as PushSmartRepliesPrefetchJob

        // Only the account is compared; the name passed to Job plays no part.
        if (account != other.account) return false

        return true
    }

    override fun hashCode(): Int {
        return account.hashCode()
    }
}
