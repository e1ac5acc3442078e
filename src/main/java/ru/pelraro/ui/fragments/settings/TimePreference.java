/*
 * A preference for picking a time of day: it shows the value as HH:mm, opens a TimePickerDialog on
 * click and stores hour and minute packed into one long. The hour and minute fields are the shared
 * state. onSetInitialValue fills them from the stored or default value, the picker callback
 * updates, persists and redisplays them, and setHour and setMinute also move an open dialog. The
 * dialog is dismissed when the hosting activity is destroyed and is reopened with its state after
 * an instance-state restore.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.pelraro.uikit.dialog.TimePickerDialog;

public class TimePreference extends Preference implements PreferenceManager.OnActivityDestroyListener {
    private int hour;
    private int minute;

    private TimePickerDialog dialog;
    /**
     * Sets the fields inside the Calendar calls, then stores them packed, refreshes the summary
     * and moves the dialog to the same time.
     */
    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(Calendar.HOUR_OF_DAY, (hour = hourOfDay));
            cal.set(Calendar.MINUTE, (minute = minuteOfHour));
            TimePreference.this.persistTime(view, cal.getTimeInMillis(), hourOfDay, minuteOfHour);
            updateSummary();
            updateDialogTime();
        }
    };

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An absent or empty default attribute becomes "0", which unpacks to 00:00.
        return getStringValue(a, index);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimePreference(Context context) {
        this(context, null);
    }

    protected void showTimePicker(Bundle savedState) {
        ((ActivityDestroyObservable)getContext()).addOnActivityDestroyListener(this);
        // With a saved Bundle, its "hour" and "minute" entries win; missing entries fall back to
        // the current fields.
        int hourOfDay = savedState == null ? hour : savedState.getInt("hour", hour);
        int minuteOfHour = savedState == null ? minute : savedState.getInt("minute", minute);
        dialog = new TimePickerDialog(getContext(), timeSetListener, hourOfDay, minuteOfHour, true);
        // The dialog itself handles both of its buttons.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ActivityDestroyObservable) getContext()).removeOnActivityDestroyListener(TimePreference.this);
            }
        });
        dialog.show();
    }

    @Override
    protected void onClick() {
        showTimePicker(null);
    }

    protected String getStringValue(TypedArray a, int index) {
        final String value = a.getString(index);
        return value == null || value.length() == 0 ? String.valueOf(0) : value;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        long temp = 0;

        // When restoring, the stored long replaces the default, and 0 is used if nothing is
        // stored.
        if (restoreValue) {
            defaultValue = getPersistedLong(temp);
        }

        // A default that is not a number leaves temp at 0, so the time becomes 00:00.
        try {
            if (defaultValue instanceof Long) {
                temp = (Long) defaultValue;
            } else {
                temp = Long.parseLong(String.valueOf(defaultValue));
            }
        } catch (Exception ignored) {
        }

        restoreTime(temp);
    }

    public void persistTime(TimePicker view, long value, int hour, int minute) {
        persistLong(packTime(hour, minute));
    }

    public void setHour(int hour) {
        this.hour = hour;
        updateDialogTime();
    }

    public void setMinute(int minute) {
        this.minute = minute;
        updateDialogTime();
    }

    private void restoreTime(long unpacked) {
        setHour(unpackHour(unpacked));
        setMinute(unpackMinute(unpacked));
        updateSummary();
    }

    protected void updateSummary() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // Uses today's date with the current hour and minute; hour 7 and minute 5 give the summary
        // "07:05".
        setSummary(new SimpleDateFormat("HH:mm").format(cal.getTime()));
    }

    protected void updateDialogTime() {
        if (dialog != null) {
            dialog.setTime(hour, minute);
        }
    }

    @Override
    public void onActivityDestroy() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this class's exact SavedState is unpacked; anything else goes straight to the
        // superclass.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // Reopens the picker if it was showing, with the time it had.
            if (myState.dialogShowing) {
                showTimePicker(myState.dialogState);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        Bundle dialogState = new Bundle();
        // If no dialog was ever shown, dialogShowing stays false and an empty Bundle is saved.
        if(dialog != null) {
            dialog.saveState(dialogState);
            myState.dialogShowing = dialog.isShowing();
        }
        myState.dialogState = dialogState;
        return myState;
    }

    /**
     * Extract the hour from a packed representation of time.
     */
    public static int unpackHour(long time) {
        // Bits 8 to 15 hold the hour, so 3373 (13:45) gives 13.
        return (int) ((time & 0xFF00) >> 8);
    }

    /**
     * Combine hour and minute to a single long so that it can be persisted into SharedPreferences.
     */
    public static long packTime(int hour, int minute) {
        // For example, 13:45 packs to 13 * 256 + 45 = 3373. Both values must fit in 8 bits for
        // unpacking to return them.
        return (hour << 8) | minute;
    }

    /**
     * Extract the minute from a packed representation of time.
     */
    public static int unpackMinute(long time) {
        // The low 8 bits hold the minute, so 3373 gives 45.
        return (int) (time & 0xFF);
    }

    private static class SavedState extends BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(Parcel source) {
            super(source);
            // Reads the fields in the order writeToParcel writes them: the flag as 1 or 0, then
            // the Bundle.
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
