/*
 * Copies user settings from one set of keys to another in the default SharedPreferences; the
 * database argument is not used. The constructor fills converters with one PrefConverter per key
 * pair, and migrate runs them from first to last against the context. Each converter writes
 * writeKey only when readKey is present, so a missing setting writes nothing, and no converter
 * removes its old key. Writes go through apply, so they are queued rather than committed when
 * migrate returns.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_31_to_32")
public class From31To32 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From31To32.class);
    /**
     * Filled only by the constructor; migrate iterates it in insertion order.
     */
    private final List<PrefConverter> converters = new ArrayList<PrefConverter>();

    public From31To32(Context context) {
        super(context);
        // Arguments are (writeKey, readKey), so this reads preference_screen_rotation and writes
        // screen_rotation. Every converter below uses the same argument order.
        converters.add(new BooleanToBooleanConverter("screen_rotation", "preference_screen_rotation"));
        converters.add(new StringToStringConverter("subscript", "preference_mail_subscript"));
        converters.add(new PrefConverter("storage_size", "preference_cache_size") {
            @Override
            void convert(Context context) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (defaultSharedPreferences.contains(readKey)) {
                    // Because of the contains check, the default of 25 is never returned. The
                    // stored value must be an int, or getInt throws.
                    int oldPrefs = defaultSharedPreferences.getInt(readKey, 25);
                    // new value is old value converted from bytes to M
                    log.v("old value for key " + writeKey + " is " + oldPrefs);
                    // Integer division by 1048576 turns bytes into whole mebibytes and drops the
                    // remainder, so 26214400 becomes "25" and 1000000 becomes "0". The result is
                    // stored as a String, not an int.
                    defaultSharedPreferences.edit().putString(writeKey, "" + oldPrefs / 1048576).apply();
                }
            }
        });
        converters.add(new BooleanToBooleanConverter("push_filtration_social", "preference_push_disale_soc_network"));
        converters.add(new BooleanToBooleanConverter("push_vibration", "preference_push_vibration"));

        converters.add(new PrefConverter("push_sound", "preference_push_sound_uri") {
            @Override
            void convert(Context context) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                if (defaultSharedPreferences.contains(readKey)) {
                    // Copies the string unchanged; the empty default is never used after the
                    // contains check.
                    String oldValue = defaultSharedPreferences.getString(readKey, "");
                    log.v("old value for key " + writeKey + " is " + oldValue);
                    defaultSharedPreferences.edit().putString(writeKey, oldValue).apply();
                }
            }
        });

        converters.add(new BooleanToBooleanConverter("push_privacy_subject", "preference_push_private_subject_of_letter"));
        converters.add(new BooleanToBooleanConverter("push_privacy_sender", "preference_push_private_hide_sender"));
        converters.add(new BooleanToBooleanConverter("push", "preference_push"));

        converters.add(new BooleanToBooleanConverter("push_border_all_time", "preference_push_all_time"));

        converters.add(new BooleanToBooleanConverter("push_border_all_time", "preference_push_all_time"));

        converters.add(new PrefConverter("push_border_from", "preference_push_time") {
            @Override
            void convert(Context context) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                if (defaultSharedPreferences.contains(readKey)) {
                    String oldValue = defaultSharedPreferences.getString(readKey, "");
                    log.v("old value for key " + writeKey + " is " + oldValue);
                    // Without a hyphen the value is left unconverted, and neither push_border_from
                    // nor push_border_to is written.
                    if (!oldValue.contains("-")) {
                        return;
                    }

                    // Splits at the first hyphen, so "22:00-07:30" gives start "22:00" for
                    // writeKey and end "07:30" for push_border_to. Both are written in a single
                    // edit.
                    String start = getStart(oldValue);
                    log.v("from " + start);
                    String end = getEnd(oldValue);
                    log.v("to " + end);
                    defaultSharedPreferences.edit().putString(writeKey, start).putString("push_border_to", end).apply();
                }
            }

            private String getEnd(String oldValue) {
                return oldValue.substring(oldValue.indexOf("-") + 1);
            }

            private String getStart(String oldValue) {
                return oldValue.substring(0, oldValue.indexOf("-"));
            }
        });
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        for (PrefConverter converter : converters) {
            log.d("convert " + converter.readKey + " to " + converter.writeKey);
            // A converter that throws stops the loop, so the converters after it never run.
            converter.convert(getContext());
        }
    }

    /**
     * Copies a boolean unchanged. The false default is never used after the contains check, and a
     * non-boolean value at readKey makes getBoolean throw.
     */
    private final static class BooleanToBooleanConverter extends PrefConverter {

        public BooleanToBooleanConverter(String writeKey, String readKey) {
            super(writeKey, readKey);
        }

        @Override
        void convert(Context context) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (defaultSharedPreferences.contains(readKey)) {
                boolean oldValue = defaultSharedPreferences.getBoolean(readKey, false);
                log.v("old value for key " + writeKey + " is " + oldValue);
                defaultSharedPreferences.edit().putBoolean(writeKey, oldValue).apply();
            }
        }
    }

    /**
     * Copies a String unchanged, using the same contains check as the boolean converter.
     */
    private final static class StringToStringConverter extends PrefConverter {

        public StringToStringConverter(String writeKey, String readKey) {
            super(writeKey, readKey);
        }

        @Override
        void convert(Context context) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (defaultSharedPreferences.contains(readKey)) {
                String oldValue = defaultSharedPreferences.getString(readKey, "");
                log.v("old value for key " + writeKey + " is " + oldValue);
                defaultSharedPreferences.edit().putString(writeKey, oldValue).apply();
            }
        }
    }

    /**
     * readKey is the preference read from and writeKey the one written to; the constructor takes
     * writeKey first.
     */
    abstract static class PrefConverter {
        final String readKey;
        final String writeKey;

        public PrefConverter(String writeKey, String readKey) {
            this.readKey = readKey;
            this.writeKey = writeKey;
        }

        abstract void convert(Context context);
    }
}
