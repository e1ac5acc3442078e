/*
 * Copies a customised global subscript to per-profile keys, then adds a snippet column to
 * mail_message and deletes every message. The global value comes from the subscript key, which
 * From31To32 writes.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.AccountSubscriptPreference;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From41To42")
public class From41To42 extends MigrationWithContext implements Migration {

	private static final Log log = Log.getLog(From41To42.class);

	public From41To42(Context context) {
        super(context);
    }

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		log.v("start");
		String defaultSubscript = getContext().getString(R.string.default_subscript, getContext().getString(R.string.default_subscript_app_name));
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// An absent key yields the formatted default, so nothing is copied. Only a value that
		// differs from that default is applied.
		final String currentSubscript = defaultSharedPreferences.getString("subscript", defaultSubscript);
		if (!currentSubscript.equals(defaultSubscript)) {
			applySubscript(currentSubscript, getContext());
		}
		// These run after the copy, so a failure there leaves the table unaltered.
		database.execSQL("ALTER TABLE 'mail_message' ADD COLUMN snippet VARCHAR;");
		database.execSQL("DELETE FROM 'mail_message';");

		log.v("end");
	}

	private void applySubscript(String currentSubscript, Context context) {
		// Every DataManager profile gets the same value under its buildSubscriptKey(login) key.
		// The application context must be a MailApplication.
		MailboxProfile[] profiles = ((MailApplication) context.getApplicationContext()).getDataManager().getProfiles().toArray(new MailboxProfile[0]);
		for (MailboxProfile profile : profiles) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            preferences.edit().putString(AccountSubscriptPreference.buildSubscriptKey(profile
                    .getLogin()), currentSubscript).apply();
		}
	}
}
