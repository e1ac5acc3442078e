/*
 * Extends the platform web view client only to pass each finished page on to registered observers,
 * after the default handling.
 */
package ru.pelraro.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Web view client that tells its observers when a page has finished loading.
 */
public class ObservableWebViewClient extends WebViewClient {

    /**
     * Copy-on-write, so an observer added while onPageFinished iterates does not disturb the loop;
     * observers are never removed, and one added twice is told twice.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (Observer observer : observers) {
            observer.onPageLoaded(url);
        }
    }

    public interface Observer {

        void onPageLoaded(String url);
    }
}
