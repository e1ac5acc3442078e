/*
 * Contract for a lifecycle callback object that also reports the top resumed activity, whether an
 * activity is resumed and whether the app is in the background, and notifies AppVisibilityListener
 * instances. withVisibleActivity passes its action a weak reference that may be null.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface ActivityLifecycleHandler extends Application.ActivityLifecycleCallbacks {

    void removeAppVisibilityListener(StackedActivityLifecycleHandler.AppVisibilityListener listener);

    void addAppVisibilityListener(StackedActivityLifecycleHandler.AppVisibilityListener listener);

    boolean isTopActivity(Activity activity);

    boolean isResumed(Activity activity);

    boolean isInBackground();

    <T> T withVisibleActivity(ActivityAction<T> action);

    interface ActivityAction<T> {

        T apply(@Nullable WeakReference<Activity> activityRef);
    }
}
