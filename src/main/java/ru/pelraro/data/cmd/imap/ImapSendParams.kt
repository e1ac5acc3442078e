/*
 * Carries the fields an IMAP send or draft command needs, filled by
 * ImapSendCommandBuilder.buildParams. Only attachmentsEditor is non-null, and progressListener may
 * be null.
 */
package ru.pelraro.data.cmd.imap

import ru.pelraro.logic.cmd.attachments.ProgressData
import ru.pelraro.mailbox.cmd.ProgressListener
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor

data class ImapSendParams(
    val from: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val attachmentsEditor: AttachmentsEditor,
    val bodyHtml: String?,
    val bodyPlain: String?,
    val sendingModeMessageId: String?,
    val progressListener: ProgressListener<ProgressData>?
)
