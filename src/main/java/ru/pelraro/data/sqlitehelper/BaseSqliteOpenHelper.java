/*
 * Abstract OrmLite open helper that passes its database name, cursor factory and version straight
 * to OrmLiteSqliteOpenHelper and adds nothing else.
 */
package ru.pelraro.data.sqlitehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

@SuppressWarnings("UnusedDeclaration")
public abstract class BaseSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

	public BaseSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

}
