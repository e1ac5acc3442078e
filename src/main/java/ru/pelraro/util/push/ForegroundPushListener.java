/*
 * App visibility listener that, on every return to the foreground, schedules a push token check
 * through the JobDispatcher that the application's Locator provides; going to the background does
 * nothing.
 */
package ru.pelraro.util.push;

import android.app.Activity;

import ru.pelraro.MailApplication;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

/**
 * Each time the app comes to the foreground, a check of the push token is scheduled, so a token
 * lost or replaced while the app was away is registered again. A pending check is replaced.
 */
public class ForegroundPushListener implements StackedActivityLifecycleHandler.AppVisibilityListener {

    private final MailApplication mApplication;

    public ForegroundPushListener(MailApplication application) {
        mApplication = application;
    }

    @Override
    public void onForeground(Activity firstActivity) {
        // Network is required because the check may register the token again.
        Locator.from(mApplication).locate(JobDispatcher.class).schedule(
                new JobParams.Builder(new PushTokenCheckJob())
                        .setNetworkRequired()
                        .setShouldReplaceCurrent()
                        .build());
    }

    @Override
    public void onBackground(Activity lastActivity) {
    }
}
