/*
 * Makes email unique in profile_data. Duplicates are removed, the table is rebuilt with a UNIQUE
 * email column, rows are copied back with their _id values, and the old copy is dropped. The
 * delete must come first, or the copy would fail on the new constraint.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From190To191 implements Migration {


    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        deleteDuplicateProfiles(db);
        renameProfileDataToOld(db);
        createProfileDataTable(db);
        copyProfileData(db);
        dropOldProfileData(db);
    }

    /**
     * Keeps, for each email, only the row with the lowest _id; for example, rows with _id 3 and 7
     * for one email leave just 3. GROUP BY puts all NULL emails into a single group, so only one
     * NULL-email row survives.
     */
    private void deleteDuplicateProfiles(SQLiteDatabase db) {
        db.execSQL("DELETE FROM profile_data WHERE _id NOT IN  " +
                "(SELECT min(_id) AS _id FROM profile_data GROUP BY email)");
    }

    private void renameProfileDataToOld(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE `profile_data` RENAME TO `profile_data_old`");
    }

    private void createProfileDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `profile_data` (`birthdate` BIGINT , `email` VARCHAR UNIQUE," +
                " `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_phone_verified` SMALLINT , `name` VARCHAR ," +
                " `phone` VARCHAR , `surname` VARCHAR )");
    }

    private void copyProfileData(SQLiteDatabase db) {
        db.execSQL("INSERT INTO `profile_data` SELECT `birthdate`, `email`, `_id`, `is_phone_verified`," +
                " `name`, `phone`, `surname` FROM `profile_data_old`");
    }

    private void dropOldProfileData(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `profile_data_old`");
    }
}
