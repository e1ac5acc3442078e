/*
 * Pulls the file address out of the url query parameter of an internal-api open-file URL and hands
 * it to ResultReceiver.onRedirect. If the parameter is missing or fails to decode, the error is
 * logged instead.
 */
package ru.pelraro.ui.webview.handler

import android.net.Uri
import java.net.URLDecoder
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SaveFileUrlHandler")
class SaveFileUrlHandler(receiver: ResultReceiver) : BaseUrlHandler<SaveFileUrlHandler.ResultReceiver>(receiver) {

    companion object {
        private val log = Log.getLog(SaveFileUrlHandler::class.java)
    }

    override fun getUrlPrefix() = "internal-api://open/file"

    override fun processUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            // The value is decoded twice, first by getQueryParameter and then by URLDecoder, so a
            // literal + in the decoded parameter becomes a space.
            receiver.onRedirect(URLDecoder.decode(uri.getQueryParameter("url") ?: throw IllegalStateException("Parameter url is missing!"), "UTF-8"))
        } catch (e: Exception) {
            log.e("Failed to process url!", e)
        }
    }

    interface ResultReceiver {
        fun onRedirect(url: String)
    }
}
