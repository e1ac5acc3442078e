/*
 * Serves scripts to a WebView. Once matchesUrl accepts a URL, loadJavascript runs a
 * file-downloading command group for it with the js extension and waits for the result. It streams
 * the file back as a JavaScript response, or returns null when no file comes back.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.webkit.WebResourceResponse

import java.io.File
import java.io.FileInputStream
import java.util.regex.Pattern

import org.jetbrains.annotations.Nullable

import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.logic.cmd.save.FileDownloadingCommandGroup
import ru.pelraro.utils.Locator

class WebViewJavascriptDownloader(private val urlMatcher: Pattern, private val context: Context) {

    fun matchesUrl(url: String): Boolean {
        return urlMatcher.matcher(url).matches()
    }

    @Nullable
    fun loadJavascript(url: String): WebResourceResponse? {
        val cmd = FileDownloadingCommandGroup(context, url, "js")
        // get() blocks the calling thread until the command group produces its result.
        val file = cmd.execute(Locator.locate(context, RequestArbiter::class.java)).get() as File?
        file?.let {
            return WebResourceResponse("text/javascript", "binary", FileInputStream(it))
        }
        return null
    }

}
