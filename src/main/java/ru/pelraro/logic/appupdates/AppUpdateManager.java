package ru.pelraro.logic.appupdates;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * Provides an interface for checking if updates are available for your app and handles the user flow from starting a
 * download to notifying the user that the download is completed.
 */
public interface AppUpdateManager {

    /**
     * This method is called for determine whether to provide an update to the user. When a matching rule
     * is found and the update dialog is due, the update info is loaded.
     */
    void checkForUpdate();

    /**
     * This method is called to start an in-app update flow for a `FLEXIBLE` or
     * `IMMEDIATE` {@link AppUpdateFlowType}.
     */
    void startUpdateFlow(Activity activity);

    /**
     * Sets the {@link AppUpdateFlowListener} of this {@link AppUpdateManager}
     * @param listener instance of {@link AppUpdateFlowListener}
     */
    void setFlowListener(@Nullable AppUpdateFlowListener listener);

    /**
     * This method is called when an activity is paused. If an update is in progress,
     * the update is completed when the app goes to the background.
     */
    void onPause();

    /**
     * Requests completion of the downloaded update.
     */
    void completeUpdate();
}
