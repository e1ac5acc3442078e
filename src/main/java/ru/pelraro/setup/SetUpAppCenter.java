/*
 * Starts App Center only after actual configuration loads, and only if that configuration enables
 * it. setUp just registers a listener with InitConfigurationRepoManager. startAppCenter then picks
 * the modules. It adds Distribute only when the build has logs enabled and a stored preference
 * allows App Center updates.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.utils.Locator;

public class SetUpAppCenter implements SetUp {

    @Override
    public void setUp(@NotNull final MailApplication application) {
        InitConfigurationRepoManager.LoadActualConfigurationListener loadActualConfigurationListener =
                new InitConfigurationRepoManager.LoadActualConfigurationListener() {
                    @Override
                    public void onLoaded() {
                        // The flag is read when the callback fires, so it reflects the
                        // configuration just loaded rather than the state when setUp ran.
                        if (ConfigurationRepository.getInstance(application).getConfiguration().isAppCenterEnabled()) {
                            startAppCenter(application);
                        }
                    }
                };
        Locator.from(application)
                .locate(InitConfigurationRepoManager.class)
                .addListener(loadActualConfigurationListener);
    }

    private void startAppCenter(MailApplication application) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        // Defaults to false, so the preference must be stored as true for Distribute to be
        // considered.
        boolean isAppCenterUpdateEnabled = prefs.getBoolean("enable_appcenter_update", false);
        // Both conditions are needed. For example, logsEnabled true with the preference absent
        // takes the else branch and starts only Analytics and Crashes.
        if (BuildConfig.logsEnabled && isAppCenterUpdateEnabled) {
            // Called before AppCenter.start so Distribute is already allowed on a debuggable build
            // when it starts.
            Distribute.setEnabledForDebuggableBuild(true);
            AppCenter.start(application, "YOUR_APP_CENTER_APP_SECRET",
                    Analytics.class,
                    Crashes.class,
                    Distribute.class);
        } else {
            AppCenter.start(application, "YOUR_APP_CENTER_APP_SECRET",
                    Analytics.class,
                    Crashes.class);
        }
    }
}
