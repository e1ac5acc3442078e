/*
 * Rebuilds advertising_content empty with a new schema and clears the advertising tables beside
 * it. It fills NULL transaction categories with 'NO_CATEGORIES' in messages and thread
 * representations, adds the same column to notification, and creates ads_mail_category. The steps
 * run in the fixed order set in migrate, as plain SQL with no existence checks.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From153To154 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        recreateAdvertisingContent(database);
        updateMessageTransactionCategory(database);
        updateThreadRepresentationTransactionCategory(database);
        addNotificationTransactionCategory(database);
        createAdsMailCategoryTable(database);
    }

    private void recreateAdvertisingContent(SQLiteDatabase database) {
        database.execSQL("DROP TABLE `advertising_content`");
        database.execSQL("CREATE TABLE `advertising_content` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `settings` BIGINT " +
                ", `frequency` INTEGER " +
                ", `location` VARCHAR NOT NULL " +
                ", `sender_regex` VARCHAR " +
                ")");
        // Dropping the table removed the banners_content_location_index created in From149To150,
        // so it is recreated here with the same name.
        database.execSQL("CREATE INDEX `banners_content_location_index` " +
                "ON `advertising_content` " +
                "( `location` )");
        // These tables are emptied together with the rebuilt content table, so the upgrade leaves
        // no advertising rows at all.
        database.execSQL("DELETE FROM `advertising_settings`");
        database.execSQL("DELETE FROM `advertising_banner_stat`");
        database.execSQL("DELETE FROM `advertising_banners`");
        database.execSQL("DELETE FROM `advertising_whitelist_entity`");
    }

    private void updateMessageTransactionCategory(SQLiteDatabase database) {
        database.execSQL("UPDATE `mail_message` " +
                "SET `transaction_category` = 'NO_CATEGORIES' " +
                "WHERE `transaction_category` IS NULL");
    }

    private void addNotificationTransactionCategory(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE `notification` ADD COLUMN `transaction_category` VARCHAR");
        // The new column starts NULL, so every notification row is set explicitly; unlike the two
        // UPDATEs above there is no WHERE clause.
        database.execSQL("UPDATE `notification` SET `transaction_category` = 'NO_CATEGORIES'");
    }

    private void updateThreadRepresentationTransactionCategory(SQLiteDatabase database) {
        database.execSQL("UPDATE `mail_thread_representation` " +
                "SET `transaction_category` = 'NO_CATEGORIES' " +
                "WHERE `transaction_category` IS NULL");
    }

    private void createAdsMailCategoryTable(SQLiteDatabase database) {
        // Without IF NOT EXISTS, an existing ads_mail_category table makes this throw.
        database.execSQL("CREATE TABLE `ads_mail_category` " +
                "(`content` BIGINT," +
                "`category` VARCHAR NOT NULL," +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ")");
    }
}
