/*
 * Turns an internal-api payment-update URL into a message uidl, a payment meta type, a meta index
 * and a new status, and reports them together through ResultReceiver.onPaymentStatusChanged. The
 * four getters run left to right as call arguments. The first one that throws on a missing or
 * unparsable parameter aborts the call, processUrl logs the error, and the receiver hears nothing.
 */
package ru.pelraro.ui.webview.handler

import android.net.Uri
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "PaymentStatusChangedUrlHandler")
class PaymentStatusChangedUrlHandler(receiver: ResultReceiver) : BaseUrlHandler<PaymentStatusChangedUrlHandler.ResultReceiver>(receiver) {

    companion object {
        private val log = Log.getLog(PaymentStatusChangedUrlHandler::class.java)
    }

    override fun getUrlPrefix() = "internal-api://payment/update"

    override fun processUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            receiver.onPaymentStatusChanged(getUidl(uri), getMetaType(uri), getMetaIndex(uri), getStatus(uri))
        } catch (e: Exception) {
            log.e("Failed to process url!", e)
        }
    }

    private fun getUidl(uri: Uri): String {
        return uri.getQueryParameter("uidl") ?: throw IllegalArgumentException("MSG ID is null!")
    }

    private fun getMetaType(uri: Uri): MailPaymentsMeta.Type {
        val type = uri.getQueryParameter("meta_type") ?: throw IllegalArgumentException("Meta type is null!")
        // fromJsonValue returns null for an unrecognised string, and that null is turned into an
        // exception here.
        return MailPaymentsMeta.Type.fromJsonValue(type) ?: throw IllegalStateException("Invalid meta type: $type")
    }

    private fun getMetaIndex(uri: Uri): Int {
        val index = uri.getQueryParameter("meta_index") ?: throw IllegalArgumentException("Meta index is null!")
        // Any signed decimal is accepted, so "-1" gives -1, while text such as "x" throws
        // NumberFormatException; no range check is made.
        return Integer.parseInt(index)
    }

    private fun getStatus(uri: Uri): MailPaymentsMeta.Status {
        val status = uri.getQueryParameter("status") ?: throw IllegalArgumentException("Status is null!")
        return MailPaymentsMeta.Status.fromJsonValue(status)
    }

    interface ResultReceiver {
        fun onPaymentStatusChanged(uidl: String, type: MailPaymentsMeta.Type, metaIndex: Int, newStatus: MailPaymentsMeta.Status)
    }
}
