/*
 * Shows the photos of one payment entry of a mail message in the image viewer.
 * showPhotosByMessageId only posts a LoadPaymentMetaEvent. A loaded header comes back through the
 * presenter's showPhotos to showPhotos here, and a failed load comes back through
 * onPaymentMetaError to showLoadError. The message's payment meta JSON is then searched for the
 * entry of the requested type and index, and that entry's photos open in ImageViewerActivity.
 * Every failure ends in the same unknown-error message, except a missing entry, which is only
 * logged.
 */
package ru.pelraro.ui.webview

import android.content.Context
import com.my.mail.R
import org.json.JSONArray
import ru.pelraro.data.cmd.server.parser.MailPaymentsMetaParser
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent
import ru.pelraro.ui.photos.ImageViewerActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.reporter.AppReporter
import ru.pelraro.utils.moveElement

@LogConfig(logLevel = Level.D, logTag = "ShowPhotosDelegate")
class ShowPhotosDelegate(private val presenter: PayFromLetterPresenter,
                         private val context: Context) {

    fun showPhotosByMessageId(messageId: String, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?) {
        presenter.accessorComponent.postEvent(LoadPaymentMetaEvent(presenter, messageId, type, index, photoIndex))
    }

    fun showPhotos(message: MailMessage, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?) {

        // Catches the JSONException from malformed meta, the IllegalStateException from
        // checkNotNull and any error from parsing or starting the viewer, and turns all of them
        // into the unknown-error message.
        try {
            showPhotosFromMeta(message, type, index, photoIndex)
        } catch (e: Exception) {
            log.e("Showing photos failed!", e)
            showUnknownError()
        }
    }

    private fun showPhotosFromMeta(message: MailMessage, type: MailPaymentsMeta.Type, index: Int, photoIndex: Int?) {
        val metas = JSONArray(message.mailPaymentsMeta)
        val mailPaymentsMetaIndex = MailPaymentsMetaUtils.findIndexOfType(type, index, metas)
        // A missing entry is only logged, and the user sees no message in this case.
        if (mailPaymentsMetaIndex == -1) {
            log.e("Meta with index = $index and type = $type not found!")
            return
        }

        val jsonDeliveryMeta = metas.getJSONObject(mailPaymentsMetaIndex)
        val meta = MailPaymentsMetaParser.parseMeta(jsonDeliveryMeta)
        checkNotNull(meta) { "Parsed meta is null!" }

        if (meta.photos.isEmpty()) {
            showUnknownError()
            return
        }

        // A null photoIndex opens from the first photo.
        openImageViewer(meta.photos, photoIndex ?: 0)
    }

    private fun openImageViewer(photos: List<String>, index: Int) {
        // The selected photo is moved to the front so the viewer opens on it
        val photosToShow = if (index <= 0 || index >= photos.size) {
            photos
        } else {
            photos.toMutableList().moveElement(index, 0)
        }
        val intent = ImageViewerActivity.createIntent(context, photosToShow)
        context.startActivity(intent)
    }

    fun showLoadError() {
        showUnknownError()
    }

    private fun showUnknownError() {
        AppReporter.getInstance(context)
                .createBuilder()
                .withMessage(R.string.unknown_error)
                .show()
    }

    /**
     * Carries the request parameters across the asynchronous header load so the listener can pass
     * them unchanged to showPhotos.
     */
    private class LoadPaymentMetaEvent(presenter: PayFromLetterPresenter,
                                       private val messageId: String,
                                       private val type: MailPaymentsMeta.Type,
                                       private val index: Int,
                                       private val photoIndex: Int?) :
            PresenterAccessEvent<PayFromLetterPresenter, DataManager.GetMailMessageHeaderListener>(presenter) {

        /**
         * Starts the header load for messageId, passing the access callback holder and this event
         * as the listener argument.
         */
        override fun access(cb: AccessCallBackHolder) {
            ownerOrThrow.getDataManager().loadMessageHeader(cb, messageId, this)
        }

        override fun getCallHandler(owner: PayFromLetterPresenter): DataManager.GetMailMessageHeaderListener {
            return object : DataManager.GetMailMessageHeaderListener {
                override fun onMessageHeaderLoaded(message: MailMessage) {
                    owner.showPhotos(message, type, index, photoIndex)
                }

                override fun onMessageHeaderFailed() {
                    owner.onPaymentMetaError()
                }
            }
        }
    }

    companion object {
        private val log = Log.getLog(ShowPhotosDelegate::class.java)
    }
}
