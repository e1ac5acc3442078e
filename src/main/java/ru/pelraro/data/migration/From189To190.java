/*
 * Adds three BIGINT color columns to ads_mediation. They have no default, so existing rows hold
 * NULL in each.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From189To190 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `progress_text_color` BIGINT");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `progress_text_frame_color` BIGINT");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `progress_color` BIGINT");
    }
}
