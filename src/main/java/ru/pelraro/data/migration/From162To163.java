/*
 * Adds a highlight_ad_label flag to ads_mediation; existing rows take the default 1, so they read
 * as true.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From162To163 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "ALTER TABLE `ads_mediation`" +
                        " ADD COLUMN `highlight_ad_label` BOOLEAN DEFAULT 1;");
    }
}
