/*
 * Serves inline mail images to a WebView. A caller first checks a URL with matchesUrl.
 * loadInlineImage then takes the attachment id from the URL's id query parameter and runs an
 * authorized in-memory download for the given login through the located RequestArbiter. A
 * successful status becomes an image response over the returned stream, and anything else gives
 * null.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse

import java.io.InputStream
import java.util.regex.Pattern

import org.jetbrains.annotations.Nullable

import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.DownloadFileInMemoryCmd
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.utils.Locator

class WebViewInlineImagesDownloader(private val urlMatcher: Pattern, private val context: Context) {

    fun matchesUrl(url: String): Boolean {
        return urlMatcher.matcher(url).matches()
    }

    @Nullable
    fun loadInlineImage(url: String, login: String): WebResourceResponse? {
        val attachmentId = Uri.parse(url).getQueryParameter("id") ?: return null
        val params = DownloadFileInMemoryCmd.Params(login, null, attachmentId)
        val command = AuthorizedCommandImpl.create(context, login, null, DownloadFileInMemoryCmd(context, params))
        // get() blocks the calling thread until the download command finishes.
        val status = command.execute(Locator.locate(context, RequestArbiter::class.java)).get()
        if (ServerCommandBase.statusOK(status)) {
            val inputStream = (status as CommandStatus.OK<*>).getData() as InputStream
            return WebResourceResponse("image/*", "binary", inputStream)
        }
        return null
    }
}
