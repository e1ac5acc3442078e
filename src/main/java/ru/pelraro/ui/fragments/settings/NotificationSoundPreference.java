/*
 * A list preference for the notification sound. Its summary is built from NotificationSound.Sound,
 * and choosing FILE inside PushSettingsActivity calls pickSoundFile instead of storing the value.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.util.push.NotificationSound;

/**
 * The new-mail sound choice. Its summary names the sound chosen (the file name for a picked
 * file); choosing "file" opens the file browser of the push settings instead of storing the
 * choice, which the screen stores once the file has been checked.
 */
public class NotificationSoundPreference extends ListPreference {

    public NotificationSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationSoundPreference(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        String value = getValue();
        // With no stored value, NotificationSound's default for this context is used. A stored
        // value must be a Sound constant name, because valueOf throws on anything else.
        NotificationSound.Sound sound = value == null
                ? new NotificationSound().getDefaultSound(getContext())
                : NotificationSound.Sound.valueOf(value);
        return sound.getSummary(getContext());
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        if (NotificationSound.Sound.FILE.name().equals(newValue) && getContext() instanceof PushSettingsActivity) {
            ((PushSettingsActivity) getContext()).pickSoundFile();
            // Returning false keeps ListPreference from calling setValue, so the previous value
            // stays. Outside PushSettingsActivity, FILE goes to the normal change listener.
            return false;
        }
        return super.callChangeListener(newValue);
    }
}
