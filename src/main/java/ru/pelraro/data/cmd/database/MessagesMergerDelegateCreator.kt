/*
 * Chooses the merger delegate for a folder: when MailBoxFolder.isOutbox reports the folder id as
 * outbox, it builds ObservableScheduleMessagesMergerDelegate, and for every other folder the plain
 * ObservableMessagesMergerDelegate. Both get the same four DAOs, account and folder id, and are
 * returned as the base type.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation

internal class MessagesMergerDelegateCreator {

    fun createDelegate(messagesDao: Dao<MailMessage, Int>,
                       messageContentsDao: Dao<MailMessageContent, Int>,
                       reprsDao: Dao<MailThreadRepresentation, Int>,
                       threadsDao: Dao<MailThread, Int>,
                       account: String, folderId: Long, messagesLastModified: String? = null, threadsLastModified: String? = null): ObservableMessagesMergerDelegate {
        // The two last-modified values reach only the non-outbox delegate, so any values passed
        // for an outbox folder are dropped.
        return if (MailBoxFolder.isOutbox(folderId)) {
            ObservableScheduleMessagesMergerDelegate(messagesDao,
                messageContentsDao,
                reprsDao,
                threadsDao,
                account, folderId)
        } else {
            ObservableMessagesMergerDelegate(messagesDao,
                messageContentsDao,
                reprsDao,
                threadsDao,
                account, folderId, messagesLastModified, threadsLastModified)
        }
    }
}
