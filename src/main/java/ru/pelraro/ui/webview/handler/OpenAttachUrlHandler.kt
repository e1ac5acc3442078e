/*
 * Parses an internal-api attach-open URL into a message uidl and an attachment id and reports both
 * to ResultReceiver.onOpenAttach. Both query parameters are required. If either is absent, its
 * getter throws, processUrl catches the exception and logs an error, and the receiver is not
 * called.
 */
package ru.pelraro.ui.webview.handler

import android.net.Uri
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "OpenAttachHandler")
class OpenAttachUrlHandler(receiver: ResultReceiver) : BaseUrlHandler<OpenAttachUrlHandler.ResultReceiver>(receiver) {

    companion object {
        private val log = Log.getLog(OpenAttachUrlHandler::class.java)
    }

    override fun getUrlPrefix() = "internal-api://attaches/open"

    override fun processUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            receiver.onOpenAttach(getUidl(uri), getAttachId(uri))
        } catch (e: Exception) {
            log.e("Failed to process url!", e)
        }
    }

    private fun getUidl(uri: Uri): String {
        return uri.getQueryParameter("uidl") ?: throw IllegalArgumentException("MSG ID is null!")
    }

    private fun getAttachId(uri: Uri): String {
        return uri.getQueryParameter("attach_id") ?: throw IllegalArgumentException("MSG ID is null!")
    }

    interface ResultReceiver {
        fun onOpenAttach(uidl: String, attachId: String)
    }
}
