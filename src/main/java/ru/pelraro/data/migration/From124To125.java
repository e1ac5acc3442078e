/*
 * Reruns From122To123 when the sound type is FILE but push_sound_file_name is absent, which that
 * step writes only after a successful copy.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;

public class From124To125 extends MigrationWithContext implements Migration {
    public From124To125(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String type = sharedPreferences.getString("push_sound", "");
        if (TextUtils.equals(type, "FILE") && !sharedPreferences.contains("push_sound_file_name")) {
            // After a fallback the type is no longer FILE, so another run of this step does
            // nothing.
            new From122To123(getContext()).migrate(database);
        }
    }
}
