/*
 * Base for web view URL handlers: a handler claims a URL when it starts with the subclass's
 * prefix, and passes results to its stored receiver.
 */
package ru.pelraro.ui.webview.handler;

import ru.pelraro.ui.webview.UrlHandler;

public abstract class BaseUrlHandler<T> implements UrlHandler {

    private final T receiver;

    public BaseUrlHandler(T receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean shouldHandleUrl(String url) {
        return url.startsWith(getUrlPrefix());
    }

    protected T getReceiver() {
        return receiver;
    }

    protected abstract String getUrlPrefix();

}
