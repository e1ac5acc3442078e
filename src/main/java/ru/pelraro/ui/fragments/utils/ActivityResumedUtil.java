/*
 * Wraps runnables in Request objects that run only while a given activity is resumed, as reported
 * by the application's lifecycle handler. createRequestInitiator binds the activity, and
 * createRequest then builds a fresh request for each runnable. The resumed check happens when
 * execute is called, not when the request is created.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;
import android.app.Application;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;
import ru.pelraro.utils.safeutils.Handler;
import ru.pelraro.utils.safeutils.Request;

public class ActivityResumedUtil {

    public static RequestInitiator createRequestInitiator(Activity activity) {
        return new RequestInitiatorImpl(activity);
    }

    private static class RequestInitiatorImpl implements RequestInitiator {

        private final Activity activity;
        private final ActivityLifecycleHandler lifecycleHandler;

        /**
         * The activity's application must be a MailApplication, or the cast in getLifecycleHandler
         * throws ClassCastException.
         */
        public RequestInitiatorImpl(Activity activity) {
            this.activity = activity;
            lifecycleHandler = getLifecycleHandler(this.activity);
        }

        private ActivityLifecycleHandler getLifecycleHandler(Activity activity) {
            Application application = activity.getApplication();
            MailApplication mailApplication = (MailApplication) application;
            return mailApplication.getLifecycleHandler();
        }

        @Override
        public Request<Void> createRequest(final Runnable runnable) {
            // A runnable request carries no value, so a run returns null just like a skipped one,
            // and the result cannot tell the two apart.
            return new RequestImpl<Void>(lifecycleHandler, activity) {

                @Override
                protected Void performRequest() {
                    runnable.run();
                    return null;
                }
            };
        }
    }

    private static abstract class RequestImpl<T> implements Request<T> {
        private final ActivityLifecycleHandler lifecycleHandler;
        private final Activity activity;

        public RequestImpl(ActivityLifecycleHandler lifecycleHandler, Activity activity) {
            this.lifecycleHandler = lifecycleHandler;
            this.activity = activity;
        }

        @Override
        public T execute() {
            // When the activity is not resumed, performRequest is skipped and null is returned;
            // nothing is queued for later.
            boolean resumed = lifecycleHandler.isResumed(activity);
            if (resumed) {
                return performRequest();
            } else {
                return null;
            }
        }

        protected abstract T performRequest();

        /**
         * Both error hooks return this same request without keeping the handler or the fallback
         * value, so an exception from the work leaves execute uncaught.
         */
        @Override
        public Request<T> onError(Handler<Throwable, T> defaultHandler) {
            return this;
        }

        @Override
        public Request<T> onErrorReturn(T object) {
            return this;
        }
    }

    public interface RequestInitiator {
        Request<Void> createRequest(Runnable func);
    }
}
