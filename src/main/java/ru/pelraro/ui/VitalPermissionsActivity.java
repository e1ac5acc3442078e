/*
 * Hosts VitalPermissionsFragment in the window's content and acts as its PermissionGrantListener,
 * so the fragment's verdict becomes the activity result before the screen closes.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import ru.pelraro.ui.fragments.PermissionsFragment;
import ru.pelraro.ui.fragments.VitalPermissionsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks for the permissions the app cannot work without (the list "extra_permissions", see
 * BaseMailActivity.requestDeniedPermissions) through VitalPermissionsFragment. It finishes with
 * RESULT_OK once all of them are granted, and with RESULT_CANCELED when the user goes on without
 * them or leaves the screen.
 */
@LogConfig(logLevel = Level.D, logTag = "VitalPermissionsActivity")
public class VitalPermissionsActivity extends AnalyticActivity implements PermissionsFragment.PermissionGrantListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has restored the fragment.
        if (savedInstanceState == null) {
            // Added to android.R.id.content, the root of the window's content, so no layout file
            // is needed.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VitalPermissionsFragment())
                    .commit();
        }
    }

    @Override
    public void onGranted() {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDenied() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
