/*
 * Wraps a Callable in a Request bound to a context, so that a failure is reported to analytics
 * before it is rethrown. createRequestInitiator fixes the context, and each createRequest builds a
 * new request around one callable.
 */
package ru.pelraro.ui.fragments.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.utils.safeutils.BaseRequestImpl;
import ru.pelraro.utils.safeutils.Request;

public class WebViewUtil {

    public interface RequestInitiator {
        <T> Request<T> createRequest(Callable<T> callable);
    }

    private static class RequestInitiatorImpl implements RequestInitiator {

        private final Context context;

        public RequestInitiatorImpl(Context context) {
            this.context = context;
        }

        private class CallableWebViewRequest<T> extends BaseRequestImpl<T, Context> {

            @Override
            protected T executeWith(Context object) {
                try {
                    return callable.call();
                } catch (Throwable e) {
                    logInflateError();
                    throw new RuntimeException("Failed to perform action", e);
                }
            }

            private final Callable<T> callable;

            public CallableWebViewRequest(Callable<T> callable) {
                // Hands the initiator's context to the base request as its bound object.
                super(RequestInitiatorImpl.this.context);
                this.callable = callable;
            }
        }

        @Override
        public <T> Request<T> createRequest(Callable<T> callable) {
            return new CallableWebViewRequest<>(callable);
        }

        /**
         * Sends WebView_Inflate_Error with an empty label map; nothing is sent when the context is
         * a DummyContext.
         */
        @Analytics
        private void logInflateError() {
            Context context = getContext();
            Map<String, String> eventLabels = new LinkedHashMap<>();
            if (context instanceof DummyContext) {
                return;
            }
            AnalyticsLogger.getEventLogger(context).logEvent("WebView_Inflate_Error", eventLabels);
        }

        protected Context getContext() {
            return context;
        }
    }

    public static RequestInitiator createRequestInitiator(Context context) {
        return new RequestInitiatorImpl(context);
    }
}
