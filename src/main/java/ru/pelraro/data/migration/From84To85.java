/*
 * Rebuilds five advertising tables with fewer columns. Each table is renamed to an _old copy,
 * recreated under its original name, filled from the copy, and the copy is dropped. The steps must
 * run in this order: renaming frees the names for CREATE, the copy reads the _old tables, and
 * dropping last keeps the data until it is copied. The removed columns are _id everywhere, plus
 * statistics, statistic and mediations_list where present. Because id is copied, primary key
 * values are preserved.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From84To85")
public class From84To85 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        renameTables(database);
        createNewTables(database);
        copyDataFromOldTables(database);
        dropOldTables(database);
    }

    private void renameTables(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE `advertising_banners` RENAME TO `advertising_banners_old`");
        database.execSQL("ALTER TABLE `advertising_settings` RENAME TO `advertising_settings_old`");
        database.execSQL("ALTER TABLE `advertising_content` RENAME TO `advertising_content_old`");
        database.execSQL("ALTER TABLE `advertising_banner_stat` RENAME TO `advertising_banner_stat_old`");
        database.execSQL("ALTER TABLE `ads_mediation` RENAME TO `ads_mediation_old`");
    }

    private void createNewTables(SQLiteDatabase database) {
        // The column lists here must match, in count and order, the lists the copy step selects,
        // because the INSERT names no target columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `can_be_closed` SMALLINT , `type` VARCHAR , `close_timestamp` BIGINT, `content` BIGINT ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , `reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT ,`settings` INTEGER , `content_type` VARCHAR ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `type` VARCHAR , `provider_id` BIGINT, `banner_id` BIGINT, `content_id` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `ads_mediation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `content_bg_color` BIGINT , `stroke_color` BIGINT , `provider` VARCHAR , `placement_id` VARCHAR , `timeout` BIGINT , `call_to_action` BIGINT , `title` VARCHAR , `description` VARCHAR , `extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `tracking_link` VARCHAR , `banner_id` BIGINT ) ");
    }

    private void copyDataFromOldTables(SQLiteDatabase database) {
        database.execSQL(buildCopyQuery("advertising_banners", getBannersColumns()));
        database.execSQL(buildCopyQuery("advertising_settings", getSettingsColumns()));
        database.execSQL(buildCopyQuery("advertising_content", getContentColumns()));
        database.execSQL(buildCopyQuery("advertising_banner_stat", getStatColumns()));
        database.execSQL(buildCopyQuery("ads_mediation", getMediationColumns()));
    }

    /**
     * Reached only after every copy succeeded, since a failed INSERT throws out of migrate first.
     */
    private void dropOldTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE `advertising_banners_old`");
        database.execSQL("DROP TABLE `advertising_settings_old`");
        database.execSQL("DROP TABLE `advertising_content_old`");
        database.execSQL("DROP TABLE `advertising_banner_stat_old`");
        database.execSQL("DROP TABLE `ads_mediation_old`");
    }

    /**
     * Copies the listed columns from the table's _old copy, in list order. Example:
     * advertising_content with id, settings, content_type gives INSERT INTO `advertising_content`
     * SELECT `id`, `settings`, `content_type` FROM `advertising_content_old`. The comma is skipped
     * after the last column. An empty list would leave SELECT with no columns, which SQLite
     * rejects.
     */
    private String buildCopyQuery(String tableName, List<String> columns) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("INSERT INTO `");
        queryBuilder.append(tableName);
        queryBuilder.append("` SELECT ");

        for (int i = 0; i < columns.size(); i++) {
            queryBuilder.append("`").append(columns.get(i)).append("`");
            if (i < columns.size() - 1) {
                queryBuilder.append(", ");
            }
        }

        // The source name is rebuilt with the same _old suffix that renameTables gave.
        queryBuilder.append(" FROM `").append(tableName + "_old").append("`");
        return queryBuilder.toString();
    }

    /**
     * Each list names only columns that exist in both the old and the new table, ordered like its
     * CREATE statement.
     */
    private List<String> getBannersColumns() {
        return Arrays.asList("id", "can_be_closed", "type", "close_timestamp", "content");
    }

    private List<String> getSettingsColumns() {
        return Arrays.asList("id", "first", "interval", "bold_title", "min_letters_for_injection", "allowed_folders",
                "banners_ttl", "close_duration", "prefetch_before", "reload_enabled", "last_refresh", "content");
    }

    private List<String> getContentColumns() {
        return Arrays.asList("id", "settings", "content_type");
    }

    private List<String> getStatColumns() {
        return Arrays.asList("id", "url", "type", "provider_id", "banner_id", "content_id");
    }

    /**
     * Leaves out the old statistic column, so the copied values line up with the fifteen columns
     * of the new ads_mediation.
     */
    private List<String> getMediationColumns() {
        return Arrays.asList("id", "content_bg_color", "stroke_color", "provider", "placement_id", "timeout",
                "call_to_action", "title", "description", "extern_id", "url_scheme", "rating", "icon_url",
                "tracking_link", "banner_id");
    }
}
