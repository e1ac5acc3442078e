/*
 * Reads a message uidl, a payment meta type, a meta index and an optional photo index from an
 * internal-api show-photos URL and passes them to ResultReceiver.onShowPhotos. The first three
 * parameters are required: a missing or invalid one aborts the call, and processUrl logs the
 * error. The photo index never aborts the call.
 */
package ru.pelraro.ui.webview.handler

import android.net.Uri
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ShowPhotosUrlHandler")
class ShowPhotosUrlHandler(receiver: ResultReceiver) : BaseUrlHandler<ShowPhotosUrlHandler.ResultReceiver>(receiver) {

    companion object {
        private val log = Log.getLog(ShowPhotosUrlHandler::class.java)
    }

    override fun getUrlPrefix() = "internal-api://payment/show/photos"

    override fun processUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            receiver.onShowPhotos(getUidl(uri), getMetaType(uri), getMetaIndex(uri), getPhotoIndex(uri))
        } catch (e: Exception) {
            log.e("Failed to process url!", e)
        }
    }

    private fun getUidl(uri: Uri): String {
        return uri.getQueryParameter("uidl") ?: throw IllegalArgumentException("MSG ID is null!")
    }

    private fun getMetaType(uri: Uri): MailPaymentsMeta.Type {
        val type = uri.getQueryParameter("meta_type") ?: throw IllegalArgumentException("Meta type is null!")
        return MailPaymentsMeta.Type.fromJsonValue(type) ?: throw IllegalStateException("Invalid meta type: $type")
    }

    private fun getMetaIndex(uri: Uri): Int {
        val index = uri.getQueryParameter("meta_index") ?: throw IllegalArgumentException("Meta index is null!")
        // meta_index=2 gives 2, while a non-number throws and the receiver is skipped.
        return Integer.parseInt(index)
    }

    // A missing index yields null, an unparsable one falls back to 0
    private fun getPhotoIndex(uri: Uri): Int? {
        return try {
            // The safe call skips toInt when the parameter is absent, so only a present but
            // non-numeric value reaches the catch; photo_index=3 gives 3.
            uri.getQueryParameter("photo_index")?.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    interface ResultReceiver {
        fun onShowPhotos(uidl: String, type: MailPaymentsMeta.Type, metaIndex: Int, photoIndex: Int?)
    }
}
