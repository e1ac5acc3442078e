/*
 * Shows an editable settings form built from the current configuration and asks for confirmation
 * before writing edited JSON back. The delegate is created once and reused: onCreate uses it to
 * build the field, and saveSettingsJson uses it to save. On "Yes" the save runs through an
 * observable future whose callback runs on the main thread, shows a restart toast and closes the
 * screen. On "No" the screen closes without saving.
 */
package ru.pelraro.ui.configuration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.flexsettings.FlexSettingsActivity;
import ru.pelraro.mailbox.cmd.Schedulers;

public class ConfigurationSettingsActivity extends FlexSettingsActivity {
    /**
     * Created on first use by getSettingsDelegate. Read it only through that method so it is never
     * null.
     */
    private ConfigurationSettingsDelegate delegate;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The field is filled from the stored configuration before the base activity shows it.
        showField(getSettingsDelegate().createSettingsField());
    }

    /**
     * Built with the application context, so the delegate does not hold a reference to this
     * activity.
     */
    private ConfigurationSettingsDelegate getSettingsDelegate () {
        if (delegate == null) {
            delegate = new ConfigurationSettingsDelegate(getApplicationContext());
        }
        return delegate;
    }

    @Override
    public void saveSettingsJson(final String settingsJson) {
        // Not cancelable, so back or an outside tap cannot dismiss it. The user must pick one of
        // the two buttons.
        new AlertDialog.Builder(this)
                .setTitle("Do you want to apply settings?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getSettingsDelegate().saveSettings(settingsJson)
                                .observe(Schedulers.mainThread(), new SuccessObserver<Boolean>() {
                                    @Override
                                    public void onDone(Boolean result) {
                                        showSuccess(result);
                                    }

                                    public void showSuccess(Boolean success) {
                                        Toast.makeText(getApplicationContext(), "Success. Please restart the application!", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining discards the edited JSON and closes the screen.
                        finish();
                    }
                })
                .create()
                .show();
    }
}
