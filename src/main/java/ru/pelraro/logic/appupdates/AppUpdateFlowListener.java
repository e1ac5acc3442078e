package ru.pelraro.logic.appupdates;

/**
 * Receives update events from an AppUpdateManager; callbacks come from the Play task listeners.
 */
public interface AppUpdateFlowListener {

    /**
     * This method invoked when there is update info.
     */
    void onUpdateAvailable();

    /**
     * This method invoked when the new version has been downloaded.
     * @param flowType flow type of the current rule of {@link AppUpdateManager}
     */
    void onNewVersionDownloaded(AppUpdateFlowType flowType);
}
