/*
 * Provides the WebViewClientFactory service as a new WebViewClientFactoryImpl with an inferred
 * type argument, registered by the inherited SetUpService logic; the application is not consulted.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactory;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactoryImpl;

public class SetUpWebViewClientFactory extends SetUpService<WebViewClientFactory> {

    protected SetUpWebViewClientFactory() {
        super(WebViewClientFactory.class);
    }

    public WebViewClientFactory createWebViewClientFactory(MailApplication application) {
        return new WebViewClientFactoryImpl<>();
    }

    @Override
    public WebViewClientFactory create(MailApplication application) {
        return createWebViewClientFactory(application);
    }
}
