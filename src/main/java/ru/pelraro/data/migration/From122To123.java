/*
 * Reads the push sound settings from SharedPreferences and leaves the database untouched. When the
 * sound type is FILE, the stored file is checked and copied to ringtone/notification_sound in the
 * app's files directory, and the preferences are pointed at the copy. If a check or the copy
 * fails, the sound type is reset to NEW_MESSAGE_BELLS.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.util.push.NotificationSound;
import ru.pelraro.utils.FileUtils;

public class From122To123 extends MigrationWithContext implements Migration {

    /**
     * Protected, but From124To125 in the same package still builds one to rerun this step.
     */
    protected From122To123(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference reads as an empty string, so nothing happens.
        String type = sharedPreferences.getString("push_sound", "");
        if (TextUtils.equals(type, "FILE")) {
            NotificationSound sound = new NotificationSound();
            String path = sharedPreferences.getString("push_sound_file_path", "");
            File oldFile = new File(path);
            // && stops at the first failed check, so the later and costlier checks, such as the
            // playback test, are skipped.
            boolean isValid = sound.verifySoundFile(oldFile) &&
                    sound.verifySoundSize(oldFile) &&
                    sound.verifyCanBePlayed(getContext(), oldFile);
            // The copy is tried only for a valid file; either an invalid file or a failed copy
            // resets the type.
            if (!isValid || !copySoundToRingtone(getContext(), oldFile)) {
                sharedPreferences.edit().putString("push_sound", "NEW_MESSAGE_BELLS").apply();
            }
        }

    }

    private boolean copySoundToRingtone(Context context, File sound) {
        File file = new File(context.getFilesDir(), "ringtone");
        if (file.exists() || file.mkdir()) {
            File newFile = new File(file, "notification_sound");
            if (FileUtils.copyFile(sound, newFile)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The path now points to the copy, while the file name keeps the original's name;
                // From124To125 tests for that name key.
                sharedPreferences.edit().putString("push_sound_file_path", newFile.getAbsolutePath())
                        .putString("push_sound_file_name", sound.getName()).apply();
                return true;
            }
        }
        return false;
    }
}
