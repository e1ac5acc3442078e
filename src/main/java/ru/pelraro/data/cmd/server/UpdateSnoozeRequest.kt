/*
 * A snooze edit request whose body holds the message id and the snooze date in seconds.
 * AbstractSnoozeRequest does the rest of the request handling, and this class only chooses the
 * authorization type. The params also implement SyncSnoozedMessagesCommandGroup.RollbackParam, so
 * the previous date travels with the request without being sent.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.cmd.reminder.SyncSnoozedMessagesCommandGroup
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.FolderState
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams

/**
 * Snoozes a message until the given date (seconds), or moves its snooze to that date.
 */
@UrlPath(paths = ["api", "v1", "messages", "snoozes", "edit"])
class UpdateSnoozeRequest(
    context: Context,
    params: Params
) : AbstractSnoozeRequest<UpdateSnoozeRequest.Params>(context, params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    /**
     * mailId and the snooze date (milliseconds, sent in seconds) go to the server; prevSnoozeDate
     * is kept as rollback data for SyncSnoozedMessagesCommandGroup.
     */
    class Params(
        login: String?,
        folderState: FolderState?,
        @Param(method = HttpMethod.POST, name = "id")
        override val mailId: String,
        snoozeDate: Long,
        override val prevSnoozeDate: Long
    ) : ServerCommandEmailParams(login, folderState), SyncSnoozedMessagesCommandGroup.RollbackParam {

        /**
         * Integer division drops the milliseconds: 90500 ms becomes 90 s, so two dates within the
         * same second post the same value.
         */
        @Param(method = HttpMethod.POST, name = "snooze_date")
        val snoozeDateSeconds: Long = snoozeDate / 1000

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Params) return false
            if (!super.equals(other)) return false

            // Compares the value in seconds rather than the millisecond input, so params built
            // from 90000 ms and 90999 ms are equal if everything else matches.
            if (mailId != other.mailId) return false
            if (snoozeDateSeconds != other.snoozeDateSeconds) return false
            if (prevSnoozeDate != other.prevSnoozeDate) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + mailId.hashCode()
            result = 31 * result + snoozeDateSeconds.hashCode()
            // prevSnoozeDate is part of equals and hashCode although it is never posted, so two
            // edits that differ only in their rollback date are distinct.
            result = 31 * result + prevSnoozeDate.hashCode()
            return result
        }
    }
}
