/*
 * Describes a POST request that takes one message out of snooze. The login and folder state come
 * from the mailbox context through the base email params. Params also holds the earlier snooze
 * date and exposes it as a rollback parameter for the snoozed-messages sync group.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.cmd.reminder.SyncSnoozedMessagesCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams

/**
 * Выход из спячки
 */
@UrlPath(paths = ["api", "v1", "messages", "snoozes", "remove"])
class RemoveSnoozeRequest(
    context: Context,
    params: Params
) : AbstractSnoozeRequest<RemoveSnoozeRequest.Params>(context = context, params = params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    class Params(
        context: MailboxContext,
        @Param(method = HttpMethod.POST, name = "id")
        override val mailId: String,
        override val prevSnoozeDate: Long
    ) : ServerCommandEmailParams(
        MailboxContextUtil.getLogin(context),
        MailboxContextUtil.asFolderState(context)
    ), SyncSnoozedMessagesCommandGroup.RollbackParam {
        /**
         * Equality extends the base comparison with mailId and prevSnoozeDate, so params that
         * differ only in the earlier snooze date are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Params) return false
            if (!super.equals(other)) return false

            if (mailId != other.mailId) return false
            if (prevSnoozeDate != other.prevSnoozeDate) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            // Combines the same fields that equals compares, using multiplier 31, so equal params
            // always give equal hash codes.
            result = 31 * result + mailId.hashCode()
            result = 31 * result + prevSnoozeDate.hashCode()
            return result
        }
    }
}
