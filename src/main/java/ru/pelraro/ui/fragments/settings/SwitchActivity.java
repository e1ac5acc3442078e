/*
 * Base activity for settings screens whose header switch mirrors a boolean SharedPreferences
 * value. onCreate reads the preference key, the default value and the title from intent extras,
 * using the names SwitchScreenPreference puts in. A subclass then calls setupSwitch or bindSwitch
 * to attach a widget. Each toggle writes the value under the key and refreshes the label;
 * subclasses can override getStoredValue and onCheckedChanged to use a different source.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.my.mail.R;

import ru.pelraro.config.translations.TextSetterCompat;

public abstract class SwitchActivity extends BaseSettingsActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat switchWidget;
    private TextView labelView;
    private String preferenceKey;
    /**
     * Used when the preference has never been stored; it is false if the extra is missing.
     */
    private boolean defaultValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultValue = getIntent().getBooleanExtra("extra_default_value", false);
        preferenceKey = getIntent().getStringExtra("extra_key");
        getActionBar().setTitle(getIntent().getStringExtra("extra_title"));
    }

    // Inserts the switch header above the preference list
    protected void setupSwitch() {
        // Relies on the list's parent being a LinearLayout, or the cast fails. Top padding is
        // cleared so the header sits at the very top.
        ViewGroup wrapper = (LinearLayout) findViewById(android.R.id.list).getParent();
        wrapper.setPadding(wrapper.getPaddingLeft(), 0, wrapper.getPaddingRight(), wrapper.getPaddingBottom());

        View headerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switch_preference, wrapper, false);
        // Index 0 places the header above the list.
        wrapper.addView(headerView, 0);

        SwitchCompat switchWidget = (SwitchCompat) headerView.findViewById(R.id.switch_widget);
        bindSwitch(switchWidget);
    }

    /**
     * Must run after onCreate, since getStoredValue needs preferenceKey; switch_label and
     * switch_layout are looked up in the activity's own view tree.
     */
    protected void bindSwitch(SwitchCompat switchWidget) {
        this.switchWidget = switchWidget;

        labelView = (TextView) findViewById(R.id.switch_label);
        updateLabel(getStoredValue());

        findViewById(R.id.switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row toggles the switch, and the handler is then called by
                // hand with a null button, so overrides must accept a null compoundButton.
                SwitchActivity.this.switchWidget.toggle();
                onCheckedChanged(null, SwitchActivity.this.switchWidget.isChecked());
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateLabel(b);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(preferenceKey, b);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getStoredValue right away.
        editor.apply();
    }

    protected void updateLabel(boolean on) {
        // Keeps the widget's checked state in step with the label, including the first call made
        // from bindSwitch.
        setSwitchChecked(on);
        if (on) {
            TextSetterCompat.setText(labelView, R.string.switch_compat_label_on);
        } else {
            TextSetterCompat.setText(labelView, R.string.switch_compat_label_off);
        }
    }

    public SwitchCompat getSwitchWidget() {
        return switchWidget;
    }

    public boolean getStoredValue() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(preferenceKey, defaultValue);
    }

    public void setSwitchChecked(boolean checked) {
        switchWidget.setChecked(checked);
    }

}
