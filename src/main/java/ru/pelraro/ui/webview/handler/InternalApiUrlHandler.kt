/*
 * Hands every URL given to processUrl, unparsed and unvalidated, to ResultReceiver.onInternalUrl.
 */
package ru.pelraro.ui.webview.handler

class InternalApiUrlHandler(receiver: ResultReceiver) : BaseUrlHandler<InternalApiUrlHandler.ResultReceiver>(receiver) {

    companion object {}

    /**
     * The attach, link, file and payment prefixes of the other handlers all extend this bare
     * scheme.
     */
    override fun getUrlPrefix() = "internal-api://"

    override fun processUrl(url: String) {
        receiver.onInternalUrl(url)
    }

    interface ResultReceiver {
        fun onInternalUrl(url: String)
    }
}
