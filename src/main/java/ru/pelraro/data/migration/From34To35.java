/*
 * Rewrites the push border start and end times in the default SharedPreferences as the long
 * produced by TimePreference.packTime. It then calls the three BaseSettingsActivity post methods
 * with the context. Any Throwable removes both time keys, so a value that cannot be converted is
 * deleted rather than left half converted. The database is not touched.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.Calendar;

import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.TimePreference;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_34_to_35")
public class From34To35 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From34To35.class);

    public From34To35(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            log.i("migration started");
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            migrateTimePreference(defaultSharedPreferences, "push_border_from", "push_border_start");
            migrateTimePreference(defaultSharedPreferences, "push_border_to", "push_border_end");
            BaseSettingsActivity.postPushSettings(getContext());
            BaseSettingsActivity.postPushBorderStart(getContext());
            BaseSettingsActivity.postPushBorderEnd(getContext());
            log.i("It's ok with push border settings...");
        } catch (Throwable e) {
            log.i("ooops... there are some errors");
            // Both keys are removed together even when only one failed; apply queues the removal.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .remove("push_border_from")
                    .remove("push_border_to")
                    .apply();
            log.d("Push border settings has been resetted");
        } finally {
            log.i("settings send request posted...");
            log.i("migration finished");
        }
    }

    /**
     * On API 14 and above oldKey becomes newKey, so the value is read from and written back to the
     * same key. Below that it is read from oldKey and written to newKey. A missing key writes
     * nothing.
     */
    protected void migrateTimePreference(SharedPreferences defaultSharedPreferences, String newKey, String oldKey) {
        if (Build.VERSION.SDK_INT >= 14) {
            oldKey = newKey;
        }
        if (defaultSharedPreferences.contains(oldKey)) {
            log.v("there is value for " + oldKey + " has been specified");
            try {
                String oldValue = defaultSharedPreferences.getString(oldKey, null);
                log.v("oldValue is " + oldValue);
                // A null or empty string is skipped; otherwise it must be "H:M" with integer
                // parts, so "22:30" gives hours 22 and minutes 30. Without a colon, indexOf
                // returns -1 and substring throws; non-digits make parseInt throw. Both reach the
                // catch in migrate.
                if (!TextUtils.isEmpty(oldValue)) {
                    int hours = Integer.parseInt(getHours(oldValue));
                    int minutes = Integer.parseInt(getMinutes(oldValue));
                    log.v("old hour " + hours + " min " + minutes);
                    long packedTime = TimePreference.packTime(hours, minutes);
                    log.v("new time " + packedTime);
                    defaultSharedPreferences.edit().putLong(newKey, packedTime).apply();
                }
            } catch (ClassCastException classCastException) {
                //if time preference stored as long
                Long oldValue = defaultSharedPreferences.getLong(oldKey, 0L);
                // A stored long makes getString throw ClassCastException. That long is taken as
                // epoch milliseconds, and only its hour and minute in the default time zone are
                // kept.
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(oldValue);
                int hours = instance.get(Calendar.HOUR_OF_DAY);
                int minutes = instance.get(Calendar.MINUTE);
                log.v("old hour " + hours + " min " + minutes);
                long packedTime = TimePreference.packTime(hours, minutes);
                log.v("new time " + packedTime);
                defaultSharedPreferences.edit().putLong(newKey, packedTime).apply();
            }
        }
    }

    private String getMinutes(String oldValue) {
        return oldValue.substring(oldValue.indexOf(":") + 1);
    }

    private String getHours(String oldValue) {
        return oldValue.substring(0, oldValue.indexOf(":"));
    }
}
