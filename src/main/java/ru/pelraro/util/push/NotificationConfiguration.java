/*
 * Reads the alert settings that new-mail notifications use before Android O. Each getter goes back
 * to the preferences or resources, so a changed setting applies to the next notification built.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * How a new-mail notification alerts, as set in the app's notification settings: its sound, its
 * vibration and the colour of the notification light.
 */
public class NotificationConfiguration {

    private static final String PREF_VIBRATION = "push_vibration";

    private final Context mContext;

    public NotificationConfiguration(Context context) {
        mContext = context;
    }

    /**
     * Null when no sound is chosen.
     */
    @Nullable
    public Uri getSoundUri() {
        // NotificationSound resolves the stored choice to a raw resource URI, the copied file's
        // URI or null.
        NotificationSound notificationSound = new NotificationSound();
        return notificationSound.getSoundUri(mContext, notificationSound.getSound(mContext));
    }

    /**
     * Vibration is on unless switched off in the settings.
     */
    public boolean isVibrationEnabled() {
        // Reads the default shared preferences on every call; nothing is cached.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_VIBRATION, true);
    }

    @ColorInt
    public int getLightColor() {
        // A single resource colour, the same for every account.
        return ContextCompat.getColor(mContext, R.color.color_notify);
    }
}
