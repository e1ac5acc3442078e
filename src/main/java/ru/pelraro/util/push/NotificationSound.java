/*
 * Stores and resolves the user's choice of new-mail sound in the default shared preferences. The
 * choice is stored as a Sound constant's name, and getSoundUri turns it into a resource URI, a
 * file URI or null. The verify methods check a picked file: that it exists as a regular file, that
 * it is small enough and that it plays. setSoundFile copies the file to a fixed place under the
 * app's files directory and records it. FILE reads its summary from the stored file name.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.io.File;
import java.util.Locale;

import ru.pelraro.utils.FileUtils;

/**
 * The in-app choice of the new-mail sound (used before notification channels took it over): one
 * of the app's sounds, a file the user picked (copied into the app's storage) or none.
 */
public class NotificationSound {

    private static final String PREF_SOUND = "push_sound";
    private static final String PREF_SOUND_FILE_PATH = "push_sound_file_path";
    private static final String PREF_SOUND_FILE_NAME = "push_sound_file_name";
    private static final String RINGTONE_DIR = "ringtone";
    private static final String RINGTONE_FILE = "notification_sound";
    /**
     * A picked file may be at most 1 MB, the size the settings' error message names.
     */
    private static final long MAX_SOUND_FILE_SIZE = 1024 * 1024;

    /**
     * The stored choice; with none stored it is the default sound.
     */
    public Sound getSound(Context context) {
        String sound = getPreferences(context).getString(PREF_SOUND, null);
        // Sound.valueOf throws for a stored name that matches no constant.
        return sound == null ? getDefaultSound(context) : Sound.valueOf(sound);
    }

    public void applySound(Context context, Sound sound) {
        // Only the constant's name is stored; for FILE, the path comes from setSoundFile.
        getPreferences(context).edit().putString(PREF_SOUND, sound.name()).apply();
    }

    /**
     * The default is named by a resource, stored upper-cased like every sound choice.
     */
    public Sound getDefaultSound(Context context) {
        // Locale.ENGLISH keeps the upper-casing the same whatever the device language is, so the
        // result matches the constant names.
        return Sound.valueOf(context.getString(R.string.prefs_push_sound_default).toUpperCase(Locale.ENGLISH));
    }

    /**
     * Null for no sound, and for a picked file when none was stored.
     */
    @Nullable
    public Uri getSoundUri(Context context, Sound sound) {
        switch (sound) {
            case EMPTY:
                return null;
            case FILE:
                String path = getPreferences(context).getString(PREF_SOUND_FILE_PATH, null);
                // A stored path is turned into a file URI without checking that the file still
                // exists.
                return path == null ? null : Uri.fromFile(new File(path));
            default:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + sound.getRawId());
        }
    }

    public boolean verifySoundFile(File file) {
        // length() of a missing file is 0, which passes the size check, so this check is what
        // rules a missing file out.
        return file.exists() && file.isFile();
    }

    public boolean verifySoundSize(File file) {
        return file.length() <= MAX_SOUND_FILE_SIZE;
    }

    /**
     * True when a player can be prepared with the file.
     */
    public boolean verifyCanBePlayed(Context context, File file) {
        // MediaPlayer.create returns null when no player can be prepared; a created player is only
        // a probe, so it is released at once.
        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
        if (player == null) {
            return false;
        }
        player.release();
        return true;
    }

    /**
     * Copies the file into the app's storage, over any earlier copy, and records the copy's path
     * and the original file's name. False when the copy fails.
     */
    public boolean setSoundFile(Context context, File file) {
        File dir = new File(context.getFilesDir(), RINGTONE_DIR);
        // mkdir runs only when the directory is missing; if it fails, nothing is copied and the
        // method returns false.
        if (dir.exists() || dir.mkdir()) {
            // The copy always has the same name, so each new file replaces the last one and only
            // one picked sound is kept.
            File copy = new File(dir, RINGTONE_FILE);
            if (FileUtils.copyFile(file, copy)) {
                // The preferences change only after the copy succeeds.
                getPreferences(context).edit()
                        .putString(PREF_SOUND_FILE_PATH, copy.getAbsolutePath())
                        .putString(PREF_SOUND_FILE_NAME, file.getName())
                        .apply();
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored value is the constant's name. The app's own sounds are raw resources.
     */
    public enum Sound {
        DEFAULT(R.raw.new_message, R.string.prefs_push_sound_default),
        NEW_MESSAGE_BELLS(R.raw.new_message_bells, R.string.sound_new_message_bells),
        /**
         * FILE has no raw resource and no summary resource: getSoundUri handles FILE before
         * reaching the raw id, and its own getSummary replaces the resource lookup.
         */
        FILE(0, 0) {
            /**
             * The name of the picked file.
             */
            @Override
            public String getSummary(Context context) {
                // Empty when no file has been picked.
                return getPreferences(context).getString(PREF_SOUND_FILE_NAME, "");
            }
        },
        /**
         * EMPTY has a summary but no raw id; getSoundUri returns null for it before the raw id is
         * used.
         */
        EMPTY(0, R.string.sound_no);

        private final int mRawId;
        private final int mSummaryId;

        Sound(int rawId, int summaryId) {
            mRawId = rawId;
            mSummaryId = summaryId;
        }

        public int getRawId() {
            return mRawId;
        }

        public String getSummary(Context context) {
            // Used by DEFAULT, NEW_MESSAGE_BELLS and EMPTY, since FILE overrides it.
            return context.getString(mSummaryId);
        }
    }
}
