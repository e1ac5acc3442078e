/*
 * WebView client that lets a list of UrlHandler objects intercept navigations and decides how
 * certificate errors are handled.
 */
package ru.pelraro.ui.webview

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView

class AuthorizedWebViewClient(private val mHandlers: List<UrlHandler>) : ObservableWebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Certificate errors are only ignored in alpha builds
        if ("release" in listOf("alpha", "branchAlpha")) {
            handler.proceed()
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Handlers are asked in list order and only the first match processes the URL; returning true
     * stops the WebView from loading it, and false lets it load normally.
     */
    private fun handleUrl(url: String): Boolean = mHandlers.firstOrNull { it.shouldHandleUrl(url) }
        ?.also { it.processUrl(url) }?.let { true } ?: false
}
