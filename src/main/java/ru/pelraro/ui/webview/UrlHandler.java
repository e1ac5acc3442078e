/*
 * shouldHandleUrl picks out a URL, and processUrl acts on it.
 */
package ru.pelraro.ui.webview;

/**
 * Handles the URLs of one kind that a page of an authorized web view opens, instead of the web
 * view loading them.
 */
public interface UrlHandler {

    boolean shouldHandleUrl(String url);

    void processUrl(String url);
}
