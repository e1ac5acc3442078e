/*
 * Adapts the platform TimePicker so that change listeners receive this ui-kit subclass as the
 * view. setOnTimeChangedListener wraps the given listener in a platform listener that forwards
 * hour and minute unchanged, and a null listener clears the platform one.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform time picker whose change listener receives this ui-kit picker, so listeners of the
 * ui-kit dialogs don't depend on the platform class.
 */
public class TimePicker extends android.widget.TimePicker {

    /**
     * Receives every change of hour or minute.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener stops the notifications.
     */
    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        // Null is handled apart so that no wrapper is installed around a listener that isn't
        // there.
        if (listener == null) {
            super.setOnTimeChangedListener(null);
            return;
        }
        super.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                // TimePicker.this is passed in place of the platform view argument, so listeners
                // get the ui-kit type without a cast.
                listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
            }
        });
    }
}
