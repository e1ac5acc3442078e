/*
 * Hosts the settings screens, which are stacked as FieldFragments in one container with each
 * screen on the back stack. A subclass passes the root field to showField and receives the result
 * through saveSettingsJson. On back at the root screen, the activity serializes the root as a
 * strict object to JSON and calls saveSettingsJson instead of popping that screen.
 */
package ru.pelraro.flexsettings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;

import ru.pelraro.flexsettings.field.Field;

public abstract class FlexSettingsActivity extends AppCompatActivity {

    private Field field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityLayout);
    }

    protected void showField(Field field) {
        this.field = field;
        // The root screen's listener does nothing; changes are still tracked through the fields'
        // own changed marks.
        replaceFragment(new FieldFragment(field, new FieldChangeListener() {
            @Override
            public void onChanged() {
                // empty
            }
        }));
    }

    /**
     * Every screen is added to the back stack, so the entry count equals how many screens are
     * open.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // One entry means the root screen is showing; this path needs showField to have set field
        // first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SettingToJsonMapper mapper = new SettingToJsonMapper();
            try {
                saveSettingsJson(mapper.toJson(field.asStrictObject()));
            } catch (JSONException e) {
                // Serialization failure ends the activity without saving; on success the activity
                // stays open and the root fragment is not popped here.
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    public abstract void saveSettingsJson(String settingsJson);
}
