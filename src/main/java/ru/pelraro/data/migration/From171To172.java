/*
 * Adds three parallax-related columns to advertising_banners, then creates the ads_parallax_image
 * table.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.sql.SQLException;

public class From171To172 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        addBannerColumns(db);
        createParallaxImageTable(db);
    }

    /**
     * The new columns have no default, so existing banner rows hold NULL in each until written;
     * each ALTER fails if its column already exists.
     */
    private void addBannerColumns(SQLiteDatabase db) throws SQLiteException {
        db.execSQL("ALTER TABLE `advertising_banners` ADD COLUMN `can_be_closed_alt` SMALLINT;");
        db.execSQL("ALTER TABLE `advertising_banners` ADD COLUMN `parallax_compact_places` INTEGER;");
        db.execSQL("ALTER TABLE `advertising_banners` ADD COLUMN `parallax_places` INTEGER;");

    }

    /**
     * Every column except id is nullable, and ads_provider is a plain BIGINT with no foreign-key
     * constraint, so the database does not enforce the link to a provider.
     */
    private void createParallaxImageTable(SQLiteDatabase db) throws SQLiteException {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `ads_parallax_image` (" +
                        "`ads_provider` BIGINT , " +
                        "`height` INTEGER , " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "`url` VARCHAR , " +
                        "`width` INTEGER " +
                        ");");
    }
}
