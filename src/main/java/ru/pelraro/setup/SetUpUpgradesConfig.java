/*
 * In the background, uses PreferencesChecker to detect an app upgrade. When one is needed, it
 * marks the application upgraded and resets various UI and auth states. It then records the
 * version constant and the current time in preferences. The upgraded flag is cleared when the step
 * ends, even if an upgrade action throws.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.OAuthTransitionManager;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.ui.dialogs.RateTheAppDialog;
import ru.pelraro.ui.fragments.ShowCounters;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.ApplicationUpgradeChecker;
import ru.pelraro.util.PreferencesChecker;

class SetUpUpgradesConfig extends SetUpAsync {
    /**
     * Both fields are set at the start of setUpInBackground so the private helpers can share them.
     */
    private MailApplication application;
    private ApplicationUpgradeChecker upgradeChecker;

    @Override
    public void setUpInBackground(MailApplication application) {
        this.application = application;
        this.upgradeChecker = new PreferencesChecker();
        try {
            applyUpgrade();
        } finally {
            // This runs in finally, so the upgraded flag is back to false after the step whether
            // the upgrade succeeded or threw.
            resetUpgradeFlag();
        }
    }

    private void applyUpgrade() {
        if (upgradeChecker.needsUpgrade(application.getApplicationContext())) {
            application.setAppUpgraded(true);
            // If any action throws, the preference write below is skipped.
            runUpgradeActions();
            PreferenceManager
                    .getDefaultSharedPreferences(application)
                    .edit()
                    .putLong("app_version", 28299)
                    .putLong("time_new_app_version", System.currentTimeMillis())
                    .apply();
        }
    }

    private void runUpgradeActions() {
        RateTheAppDialog.resetRateState(application);
        ReadActivity.resetTutorialCounterIfNew(application);
        BaseSettingsActivity.setSettingsOpened(application, false);
        BaseSettingsActivity.resetSettingsState(application);
        BaseSettingsActivity.setSettingsShown(application, false);
        ShowCounters.resetAllPlates(application);
        new OAuthTransitionManager(application).resetTryCount();
        BaseAppUpdateManager.handleInstalledUpdate(application);
        application.updatePushTransport();
    }

    private void resetUpgradeFlag() {
        application.setAppUpgraded(false);
    }
}
