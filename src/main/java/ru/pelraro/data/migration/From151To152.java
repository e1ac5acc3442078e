/*
 * Adds a nullable `bid` TEXT column to ads_mediation; rows present before the upgrade read NULL
 * there.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From151To152 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `bid` TEXT;");
    }
}
