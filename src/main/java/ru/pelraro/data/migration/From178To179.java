/*
 * Extends the advertising schema. It creates the ads_card and ads_card_image tables, then adds a
 * nullable ads_card_id column to advertising_banner_stat and five VARCHAR columns to
 * ads_mediation, running one execSQL per statement in the order migrate lists them.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.sql.SQLException;

public class From178To179 implements Migration {


    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        createAdsCardTable(db);
        createAdsCardImageTable(db);
        // The CREATE TABLE steps use IF NOT EXISTS and accept a table that is already present.
        // Each ALTER TABLE ADD COLUMN, however, throws a SQLiteException if its column already
        // exists, so this migration cannot be run a second time on a database it has already
        // changed.
        addAdsCardIdColumn(db);
        addMediationColumns(db);
    }

    private void addAdsCardIdColumn(SQLiteDatabase db) throws SQLiteException {
        db.execSQL("ALTER TABLE `advertising_banner_stat` ADD COLUMN `ads_card_id` BIGINT");
    }

    private void addMediationColumns(SQLiteDatabase db) throws SQLiteException {
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `deep_link` VARCHAR");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `disclaimer_title` VARCHAR;");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `disclaimer_description` VARCHAR;");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `advertising_label` VARCHAR;");
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `age_restrictions` VARCHAR;");
    }

    private void createAdsCardTable(SQLiteDatabase db) throws SQLiteException {
        // Neither table declares a foreign key: card_images here and ads_card in ads_card_image
        // are plain BIGINT columns, so SQLite enforces no link between the two tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ads_card` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `provider_id` BIGINT" +
                ", `card_images` BIGINT " +
                ", `card_id` INTEGER " +
                ", `tracking_link` VARCHAR " +
                ", `deep_link` VARCHAR " +
                ");");
    }

    private void createAdsCardImageTable(SQLiteDatabase db) throws SQLiteException {
        db.execSQL("CREATE TABLE IF NOT EXISTS `ads_card_image` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `ads_card` BIGINT" +
                ", `image_small_size` VARCHAR " +
                ", `image_medium_size` VARCHAR " +
                ", `image_large_size` VARCHAR " +
                ");");
    }
}
