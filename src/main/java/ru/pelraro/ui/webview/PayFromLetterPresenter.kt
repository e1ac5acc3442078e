/*
 * Extends the authorized web view presenter with a DataManager accessor and callbacks that
 * attachment and photo helpers invoke after a load succeeds or fails; the View adds opening a
 * link.
 */
package ru.pelraro.ui.webview

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.AccessPresenter

interface PayFromLetterPresenter : AuthorizedWebViewPresenter, AccessPresenter {
    interface View : AuthorizedWebViewPresenter.View {
        fun openLink(url: String)
    }

    fun onAttachContentError()
    fun showPhotos(message: MailMessage, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?)
    fun onPaymentMetaError()
    fun getDataManager(): DataManager
    fun openAttachContent(content: MailMessageContent, targetAttachId: String)
}
