/*
 * Wraps one private StackedActivityLifecycleHandler and forwards each call to it. Every forwarding
 * method except withVisibleActivity is synchronized on the wrapper, so lifecycle callbacks,
 * listener registration and state queries from different threads run one at a time against the
 * inner handler's task map and counters.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public class SynchronizedStackedActivityLifecycleHandler implements ActivityLifecycleHandler {

    /**
     * Created here and never handed out, so every access to it goes through this class.
     */
    private final StackedActivityLifecycleHandler handler = new StackedActivityLifecycleHandler();

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        handler.onActivityStarted(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        handler.onActivityResumed(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        handler.onActivityPaused(activity);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        handler.onActivityStopped(activity);
    }

    @Override
    public synchronized void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        handler.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        handler.onActivityDestroyed(activity);
    }

    @Override
    public synchronized void addAppVisibilityListener(StackedActivityLifecycleHandler.AppVisibilityListener listener) {
        handler.addAppVisibilityListener(listener);
    }

    @Override
    public synchronized void removeAppVisibilityListener(StackedActivityLifecycleHandler.AppVisibilityListener listener) {
        handler.removeAppVisibilityListener(listener);
    }

    @Override
    public synchronized boolean isTopActivity(Activity activity) {
        return handler.isTopActivity(activity);
    }

    @Override
    public synchronized boolean isResumed(Activity activity) {
        return handler.isResumed(activity);
    }

    @Override
    public synchronized boolean isInBackground() {
        return handler.isInBackground();
    }

    /**
     * Forwards without taking the wrapper's monitor. The action gets the inner handler's
     * visible-activity reference as read at call time.
     */
    @Override
    public <T> T withVisibleActivity(ActivityAction<T> action) {
        return handler.withVisibleActivity(action);
    }
}
