/*
 * SQLite helper for the "mail_contacts" database at version 6, creating the Contact and Phone
 * tables. Upgrades first run a migration built for the old and new versions; if that throws, the
 * fallback drops both tables and recreates them empty, discarding stored contacts. Errors in
 * creation and in the fallback are logged and not rethrown.
 */
package ru.pelraro.data.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.pelraro.data.contact.migration.ContactsGraphMigrationFactory;
import ru.pelraro.data.migration.Migration;
import ru.pelraro.data.sqlitehelper.SecureOrmLiteSqliteOpenHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ContactsHelper", logLevel = Level.V)
public class ContactsHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

	private static final String DB_NAME = "mail_contacts";
	private static final int DB_VERSION = 6;
	private static final Log LOG = Log.getLog(ContactsHelper.class);

	public ContactsHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LOG.d("ContactsHelper onCreate started");
		try {
			// createTableIfNotExists leaves existing tables alone, so migrate can call this again;
			// a failure is logged and the method still returns normally.
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.createTableIfNotExists(connectionSource, Phone.class);
		} catch (SQLException e) {
			LOG.e("ContactsHelper onCreate SQLException", e);
		}
		LOG.d("ContactsHelper onCreate ended");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any exception from building or running the migration sends control to the
			// drop-and-recreate fallback below.
			ContactsGraphMigrationFactory migrationFactory = new ContactsGraphMigrationFactory(null);
			Migration migration = migrationFactory.createMigration(oldVersion, newVersion);
			migration.migrate(db);
		} catch (Exception e) {
			LOG.e("ContactsHelper onUpgrade Exception", e);
			e.printStackTrace();
			try {
				migrate(db);
			} catch (SQLException e1) {
				LOG.e("ContactsHelper onUpgrade Exception", e1);
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {

		// Drops the Contact and Phone tables, ignoring errors, and onCreate recreates both.
		TableUtils.dropTable(connectionSource, Phone.class, true);
		TableUtils.dropTable(connectionSource, Contact.class, true);
		// Recreation reuses onCreate, so both tables come back with the current entity schema.
		onCreate(db, connectionSource);
	}
}
