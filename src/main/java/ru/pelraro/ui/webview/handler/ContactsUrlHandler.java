/*
 * Claims URLs that start with the contact-request prefix and asks the receiver for a contact; the
 * rest of the URL is never read.
 */
package ru.pelraro.ui.webview.handler;

public class ContactsUrlHandler extends BaseUrlHandler<ContactsUrlHandler.ResultReceiver> {

    public ContactsUrlHandler(ResultReceiver receiver) {
        super(receiver);
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://get/contact";
    }

    @Override
    public void processUrl(String url) {
        getReceiver().onContactRequested();
    }

    public interface ResultReceiver {

        void onContactRequested();

    }

}
