/*
 * Gives access to a mail message's content, which may be null.
 */
package ru.pelraro.ui.fragments.mailbox

import ru.pelraro.data.entities.MailMessageContent

interface MailMessageContentProvider {
    val messageContent: MailMessageContent?
}
