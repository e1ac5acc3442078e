/*
 * Drives an authorized web view for payment pages and turns special URLs from the page into app
 * actions. createUrlHandlers adds five handlers to the inherited ones, and each reports back
 * through one of the ResultReceiver callbacks this class implements. Payment status changes go
 * straight to the shared data manager, links go to the view, and redirects become system
 * downloads. Attachment and photo requests go to OpenAttachDelegate and ShowPhotosDelegate. These
 * load message data asynchronously and then call back into openAttachContent, showPhotos or the
 * matching error method.
 */
package ru.pelraro.ui.webview

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.my.mail.R
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.AccessorComponent
import ru.pelraro.ui.webview.handler.OpenAttachUrlHandler
import ru.pelraro.ui.webview.handler.OpenLinkUrlHandler
import ru.pelraro.ui.webview.handler.PaymentStatusChangedUrlHandler
import ru.pelraro.ui.webview.handler.SaveFileUrlHandler
import ru.pelraro.ui.webview.handler.ShowPhotosUrlHandler
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.reporter.AppReporter

@LogConfig(logLevel = Level.D, logTag = "PayFromLetterPresenterImpl")
class PayFromLetterPresenterImpl(context: Context,
                                 webViewInteractor: WebViewInteractor,
                                 private val view: PayFromLetterPresenter.View,
                                 private val accessorComponent: AccessorComponent,
                                 private val errorDelegate: AccessibilityErrorDelegate,
                                 login: String,
                                 url: String) : AuthorizedWebViewPresenterImpl(context, webViewInteractor, view, login, url),
        PayFromLetterPresenter,
        OpenAttachUrlHandler.ResultReceiver, ShowPhotosUrlHandler.ResultReceiver,
        SaveFileUrlHandler.ResultReceiver,
        OpenLinkUrlHandler.ResultReceiver, PaymentStatusChangedUrlHandler.ResultReceiver {

    /**
     * Both delegates are given this presenter and call back into it through the
     * PayFromLetterPresenter methods once their loads finish.
     */
    private val openAttachDelegate = OpenAttachDelegate(this, context)
    private val showPhotosDelegate = ShowPhotosDelegate(this, context)

    /**
     * Keeps every inherited handler first and appends the five payment handlers after them, each
     * bound to this presenter as its result receiver.
     */
    override fun createUrlHandlers(): MutableList<UrlHandler> {
        return mutableListOf<UrlHandler>().apply {
            addAll(super.createUrlHandlers())
            add(PaymentStatusChangedUrlHandler(this@PayFromLetterPresenterImpl))
            add(OpenAttachUrlHandler(this@PayFromLetterPresenterImpl))
            add(ShowPhotosUrlHandler(this@PayFromLetterPresenterImpl))
            add(SaveFileUrlHandler(this@PayFromLetterPresenterImpl))
            add(OpenLinkUrlHandler(this@PayFromLetterPresenterImpl))
        }
    }

    /**
     * Writes the new status straight through the shared data manager. The call takes the status
     * before type and index, unlike this callback's parameter order.
     */
    override fun onPaymentStatusChanged(messageId: String, type: MailPaymentsMeta.Type, index: Int, newStatus: MailPaymentsMeta.Status) {
        CommonDataManager.from(context)
                .updatePaymentStatus(messageId, newStatus, type, index)
    }

    override fun onOpenAttach(messageId: String, attachId: String) {
        openAttachDelegate.loadMessageContent(messageId, attachId)
    }

    override fun onShowPhotos(messageId: String, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?) {
        showPhotosDelegate.showPhotosByMessageId(messageId, type, index, photoIndex)
    }

    /**
     * ShowPhotosDelegate posts its load events through this component.
     */
    override fun getAccessorComponent(): AccessorComponent = accessorComponent

    /**
     * Gives the event a data manager to load the message header from.
     */
    override fun getDataManager(): DataManager = CommonDataManager.from(context)

    override fun openAttachContent(content: MailMessageContent, targetAttachId: String) {
        openAttachDelegate.openAttachmentGallery(content, targetAttachId)
    }

    /**
     * Reports the failed attachment open through the delegate.
     */
    override fun onAttachContentError() {
        openAttachDelegate.showOpenAttachError()
    }

    override fun showPhotos(message: MailMessage, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?) {
        showPhotosDelegate.showPhotos(message, type, index, photoIndex)
    }

    override fun onPaymentMetaError() {
        showPhotosDelegate.showLoadError()
    }

    /**
     * Any exception from building or enqueuing the download, such as DownloadManager.Request
     * rejecting a URL that is not HTTP or HTTPS, is logged and shown to the user as a generic
     * unknown error instead of propagating.
     */
    override fun onRedirect(url: String) {
        try {
            enqueueDownload(url)
        } catch (e: Exception) {
            log.e("Unable to save file", e)
            AppReporter.getInstance(context)
                    .createBuilder()
                    .withMessage(R.string.unknown_error)
                    .show()
        }
    }

    /**
     * If the system returns no DownloadManager, the safe call skips the enqueue, so nothing is
     * downloaded and no error is shown. Otherwise the system notification stays visible while
     * downloading and after completion.
     */
    private fun enqueueDownload(url: String) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        downloadManager?.enqueue(DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED))
    }

    override fun onOpenLink(url: String) {
        view.openLink(url)
    }

    override fun getErrorDelegate(): AccessibilityErrorDelegate = errorDelegate

    companion object {
        private val log = Log.getLog(PayFromLetterPresenterImpl::class.java)
    }
}
