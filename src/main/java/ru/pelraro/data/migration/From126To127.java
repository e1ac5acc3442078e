/*
 * Rebuilds profile_data with seven columns by renaming it, creating a new table, copying rows
 * across and dropping the old one. Only the seven listed columns carry over, and any other column
 * of the old table is lost.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From126To127 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // Renaming must come first: it frees the name, so CREATE TABLE IF NOT EXISTS makes the new
        // table instead of skipping.
        renameProfileData(database);
        createProfileDataTable(database);
        copyProfileData(database);
        dropOldProfileData(database);
    }

    private void renameProfileData(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE `profile_data` RENAME TO `profile_data_old`");
    }

    private void createProfileDataTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `profile_data` ("
                + "`birthdate` BIGINT , "
                + "`email` VARCHAR , "
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "`is_phone_verified` SMALLINT , "
                + "`name` VARCHAR , "
                + "`phone` VARCHAR , "
                + "`surname` VARCHAR )");
    }

    private void copyProfileData(SQLiteDatabase database) {
        // With no column list, the SELECT order must match the CREATE order exactly: birthdate,
        // email, _id, is_phone_verified, name, phone, surname.
        database.execSQL("INSERT INTO `profile_data` "
                + "SELECT "
                + "`birthdate`, "
                + "`email`, "
                + "`_id`, "
                + "`is_phone_verified`, "
                + "`name`, "
                + "`phone`, "
                + "`surname` "
                + "FROM `profile_data_old`");
    }

    private void dropOldProfileData(SQLiteDatabase database) {
        // This runs only after the copy, so the old rows remain available until then.
        database.execSQL("DROP TABLE IF EXISTS `profile_data_old`");
    }
}
