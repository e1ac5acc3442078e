/*
 * Preference row that opens an activity named in its XML attributes when clicked, passing along
 * its key, title and default value as extras that SwitchActivity reads. The target class comes
 * from the SwitchScreenPreference styleable, and the default value is captured when the framework
 * asks for it.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.mailapp.R;

public class SwitchScreenPreference extends Preference {
    private String targetClassName;
    private boolean defaultValue;

    // Opens the activity named in the attributes, passing key, title and default value
    private Preference.OnPreferenceClickListener clickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                // Needs a fully qualified class name; if the class is not found, the stack trace
                // is printed and false is returned without opening anything.
                Intent intent = new Intent(getContext(), Class.forName(targetClassName));
                intent.putExtra("extra_key", getKey());
                intent.putExtra("extra_title", getTitle());
                // Stays false unless onGetDefaultValue ran, which only happens when the XML gives
                // a default value.
                intent.putExtra("extra_default_value", defaultValue);
                getContext().startActivity(intent);
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    };


    public SwitchScreenPreference(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchScreenPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Preferences built in code have no attributes, so targetClassName stays unset.
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        setOnPreferenceClickListener(clickListener);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs,
                    R.styleable.SwitchScreenPreference, 0, 0);
            // Index 0 is the first attribute in the SwitchScreenPreference styleable.
            targetClassName = array.getString(0);
        } finally {
            if (array != null) {
                // Recycled in finally, so the TypedArray is returned even if reading fails.
                array.recycle();
            }
        }
    }

    @Override
    @Nullable
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // The value is kept for the click extras as well as returned to the framework; it falls
        // back to false when the entry is not a boolean.
        defaultValue = array.getBoolean(index, false);
        return defaultValue;
    }

}
