/*
 * Sets let_body_re_plain and let_body_fwd_plain to NULL in every mail_message_content row, since
 * there is no WHERE clause.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From39To40")
public class From39To40 implements Migration {

	private static final Log log = Log.getLog(From39To40.class);

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		log.v("start");
		database.execSQL("UPDATE 'mail_message_content' SET "
				+ "let_body_re_plain" + " = NULL, " + "let_body_fwd_plain" + " = null;");
		log.v("end");
	}
}
