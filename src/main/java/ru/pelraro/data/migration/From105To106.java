/*
 * Adds a type column to ads_mediation and rebuilds advertising_banners in four steps: rename,
 * create, copy, drop. The rebuilt table keeps only id, can_be_closed, close_timestamp and content.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From105To106 implements Migration {
	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
        String sql = "ALTER TABLE `ads_mediation` ADD COLUMN `type` TEXT;";
        db.execSQL(sql);
        // The rename must come first so that the new table can be created under the original name.
        renameOldBannersTable(db);
        createBannersTable(db);
        copyBannersData(db);
        dropOldBannersTable(db);
	}

    private void renameOldBannersTable(SQLiteDatabase db) {
        final String sql = "ALTER TABLE `advertising_banners` RENAME TO `advertising_banners_old`";
        db.execSQL(sql);
    }

    private void createBannersTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS `advertising_banners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`can_be_closed` SMALLINT , " +
                "`close_timestamp` BIGINT, " +
                "`content` BIGINT)";
        db.execSQL(sql);
    }

    private void copyBannersData(SQLiteDatabase db) {
        // The INSERT has no column list, so the selected columns must stay in the same order as
        // the four columns created above.
        final String sql = "INSERT INTO `advertising_banners` SELECT `id`, `can_be_closed`, `close_timestamp`, `content` FROM `advertising_banners_old`";
        db.execSQL(sql);
    }

    private void dropOldBannersTable(SQLiteDatabase db) {
        // IF EXISTS keeps this step from failing if the old table is already gone.
        final String sql = "DROP TABLE IF EXISTS `advertising_banners_old`";
        db.execSQL(sql);
    }

}
