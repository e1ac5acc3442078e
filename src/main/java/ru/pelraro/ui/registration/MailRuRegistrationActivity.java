/*
 * Sets up a registration screen whose theme, layout and background come from a registration design
 * object, and which recreates itself when the dark theme state changes. The design and the bundle
 * analyzer are created at the start of onCreate, so later callbacks can rely on them.
 */
package ru.pelraro.ui.registration;

import android.content.res.Resources;
import android.os.Bundle;

import ru.pelraro.config.translations.DynamicStringsFactoryInstaller;
import ru.pelraro.registration.RegistrationActivity;
import ru.pelraro.ui.BundleAnalyzer;
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignFactory;
import ru.pelraro.ui.auth.universal.authDesign.RegistrationDesign;
import ru.pelraro.util.DarkThemeStateHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailRuRegistrationActivity")
public class MailRuRegistrationActivity extends RegistrationActivity {

    private DarkThemeStateHandler darkThemeStateHandler;
    private BundleAnalyzer bundleAnalyzer;
    private RegistrationDesign registrationDesign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Strings and theme are set up before super.onCreate, so the superclass starts with them
        // already in place.
        DynamicStringsFactoryInstaller.install(this);
        bundleAnalyzer = new BundleAnalyzer(this);
        registrationDesign = new AuthDesignFactory(this).createRegistrationDesign();
        registrationDesign.applyTheme();
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; onResume depends on this field being non-null.
        darkThemeStateHandler = new DarkThemeStateHandler(this);
        registrationDesign.setupBackground();
    }

    @Override
    protected int getLayoutRes() {
        // Reads the design made in onCreate; a call before that point would throw
        // NullPointerException.
        return registrationDesign.getSwitcherLayoutRes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has written its state, so the analyzer sees the full bundle.
        bundleAnalyzer.analyzeBundle(outState);
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so a changed theme triggers recreation before the rest of
        // the resume work.
        darkThemeStateHandler.recreateIfThemeChanged();
        super.onResume();
    }

    // Uses the application's resources instead of the activity's own.
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }
}
