/*
 * Claims redirect URLs and passes the value of their "url" query parameter to the receiver.
 */
package ru.pelraro.ui.webview.handler;

import android.net.Uri;

public class RedirectUrlHandler extends BaseUrlHandler<RedirectUrlHandler.ResultReceiver> {

    public RedirectUrlHandler(ResultReceiver receiver) {
        super(receiver);
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://redirect";
    }

    @Override
    public void processUrl(String url) {
        // When the URL has no "url" parameter, getQueryParameter returns null and onRedirect
        // receives null.
        getReceiver().onRedirect(Uri.parse(url).getQueryParameter("url"));
    }

    public interface ResultReceiver {

        void onRedirect(String url);

    }

}
