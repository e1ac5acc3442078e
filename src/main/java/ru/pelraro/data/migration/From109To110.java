/*
 * Deletes rows from accounts whose _id contains no '@', and only when the account-type constant
 * matches the hard-coded type string.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From109To110", logLevel = Level.D)
public class From109To110 extends MigrationWithContext implements Migration {

	private static final Log log = Log.getLog(From109To110.class);

	protected From109To110(Context context) {
		super(context);
	}

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		// When the enum value differs from this string, the migration does nothing at all.
		if ("com.my.mail".equals(Authenticator.ValidAccountTypes.MAIL_RU.getValue())) {
			// LIKE '%@%' matches any _id containing '@', so an id such as '12345' is deleted. The
			// returned row count is logged.
			int count = db.delete("accounts", "`_id` not LIKE '%@%'", null);
			log.d("Invalid accounts deleted: " + count);
		}
	}
}
