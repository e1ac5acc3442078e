/*
 * Describes a sound effect backed by a raw resource. It plays only when the remote configuration
 * lists its SoundKey and the user's shared preference under its key is on. setUp checks both and
 * wraps a prepared MediaPlayer in MediaPlayerImpl, or returns null. The object can travel through
 * a Parcel, and preset() gives a sound for the same resource that skips both checks. Equality
 * rests on the resource id alone, which is what SoundService's player cache keys on.
 */
package ru.pelraro.util.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public class PreferenceSound implements Parcelable, Sound {

    private static final long serialVersionUID = -8932975284280716134L;
    private static final Log log = Log.getLog(PreferenceSound.class);

    private final boolean mIsSkippable;
    private final boolean mIsInterruptable;

    @NonNull
    private final String mKey;
    private final int mResId;
    private final Configuration.SoundKey mSoundKey;

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, int resId) {
        this(key, soundKey, false, false, resId);
    }

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, boolean isSkippable, int resId) {
        this(key, soundKey, isSkippable, false, resId);
    }

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, boolean isSkippable, boolean isInterruptable, int resId) {
        mSoundKey = soundKey;
        mResId = resId;
        mKey = key;
        mIsSkippable = isSkippable;
        mIsInterruptable = isInterruptable;
    }

    @Override
    public MediaResource setUp(Context context) {
        // Null comes back both when the sound is switched off and when the player cannot be
        // prepared; SoundService treats both alike and moves on to the next queued sound.
        if (isEnabledInConfig(context) && isEnabledByUser(context)) {
            MediaPlayer player = createPlayer(context, mResId);
            if (player != null) {
                return new MediaPlayerImpl(player);
            }
        }
        return null;
    }

    @Nullable
    private static MediaPlayer createPlayer(Context context, int resId) {
        MediaPlayer player = new MediaPlayer();
        try {
            // Plays on the notification stream at a fixed volume of 0.1 per channel; prepare()
            // runs synchronously on the calling thread.
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(context, buildResourceUri(context, resId));
            float volume = 0.1F;
            player.setVolume(volume, volume);
            player.prepare();
        } catch (IOException e) {
            // The failed player is released here, so on an IOException callers get null instead of
            // a half set-up player.
            player.release();
            player = null;
            log.e("Cant prepare sound", e);
        }
        return player;
    }

    private static Uri buildResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(String.valueOf(resId))
                .build();
    }

    public Sound preset() {
        // The preset shares the resource but checks neither configuration nor preference and is
        // neither skippable nor interruptable.
        return new PresetSound(mResId);
    }

    @NonNull
    public String getKey() {
        return mKey;
    }

    @Override
    public boolean isSkippable() {
        return mIsSkippable;
    }

    @Override
    public boolean isInterruptable() {
        return mIsInterruptable;
    }

    public boolean isEnabledByUser(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a sound with no stored preference counts as enabled.
        return preferences.getBoolean(mKey, true);
    }

    public boolean isEnabledInConfig(Context context) {
        return Locator.from(context).locate(ConfigurationRepository.class)
                .getConfiguration().getSoundKeys().contains(mSoundKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Only mResId is compared, so two instances built on the same resource are equal even if
        // their keys differ; hashCode matches this.
        return mResId == ((PreferenceSound)o).mResId;
    }

    @Override
    public int hashCode() {
        return mResId;
    }

    public static final Parcelable.Creator<PreferenceSound> CREATOR = new Parcelable.Creator<PreferenceSound>() {
        @Override
        public PreferenceSound createFromParcel(Parcel source) {
            return new PreferenceSound(source);
        }

        @Override
        public PreferenceSound[] newArray(int size) {
            return new PreferenceSound[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: resource id, key, the two flag
        // bytes, then the SoundKey ordinal.
        dest.writeInt(this.mResId);
        dest.writeString(this.mKey);
        dest.writeByte((byte) (this.mIsSkippable ? 1 : 0));
        dest.writeByte((byte) (this.mIsInterruptable ? 1 : 0));
        // -1 stands for a null SoundKey; a stored ordinal only reads back correctly while the enum
        // keeps the same constants in the same order.
        dest.writeInt(mSoundKey == null ? -1 : mSoundKey.ordinal());
    }

    protected PreferenceSound(Parcel in) {
        this.mResId = in.readInt();
        this.mKey = in.readString();
        this.mIsSkippable = in.readByte() != 0;
        this.mIsInterruptable = in.readByte() != 0;
        int key = in.readInt();
        mSoundKey = key != -1 ? Configuration.SoundKey.values()[key] : null;
    }

    @Override
    public String toString() {
        return "PrefSound { key: " + mSoundKey.toString() + " }";
    }

    /**
     * Does not override equals, so each instance returned by preset() is a separate key in
     * SoundService's cache.
     */
    private static class PresetSound implements Sound {

        private static final long serialVersionUID = -6402629705873545937L;
        private final int mResIs;

        PresetSound(int resIs) {
            mResIs = resIs;
        }

        @Nullable
        @Override
        public MediaResource setUp(Context context) {
            MediaPlayer mediaPlayer = createPlayer(context, mResIs);
            if (mediaPlayer != null) {
                return new MediaPlayerImpl(mediaPlayer);
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return "PresetSound { id: " + mResIs + " }";
        }

        @Override
        public boolean isInterruptable() {
            return false;
        }

        @Override
        public boolean isSkippable() {
            return false;
        }
    }

}
