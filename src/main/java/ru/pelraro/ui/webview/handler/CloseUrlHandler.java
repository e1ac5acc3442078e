/*
 * Claims URLs that start with the close prefix and tells the receiver to close; nothing in the URL
 * beyond the prefix is read.
 */
package ru.pelraro.ui.webview.handler;

public class CloseUrlHandler extends BaseUrlHandler<CloseUrlHandler.ResultReceiver> {

    public CloseUrlHandler(ResultReceiver receiver) {
        super(receiver);
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://close";
    }

    @Override
    public void processUrl(String url) {
        getReceiver().onClose();
    }

    public interface ResultReceiver {

        void onClose();

    }

}
