/*
 * Resets the advertising tables to a new set of layouts. The constructor fills a set of table
 * names to drop and a map from table name to column definitions. migrate then drops every listed
 * table before creating every mapped one. The drop pass must come first, since each create uses IF
 * NOT EXISTS and would leave an older layout in place.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class From97To98 implements Migration {

    /**
     * Names are dropped with IF EXISTS, so a table that is already gone is skipped without error.
     * HashSet gives no fixed drop order.
     */
    private final Set<String> tablesToDrop = new HashSet<>();
    /**
     * Holds the column definitions placed inside the parentheses of CREATE TABLE. interstitial
     * appears here but not in tablesToDrop, so an existing interstitial table keeps its current
     * layout.
     */
    private final Map<String, String> tableSchemas;

    From97To98() {
        tablesToDrop.add("advertising_content");
        tablesToDrop.add("advertising_settings");
        tablesToDrop.add("advertising_banners");
        tablesToDrop.add("advertising_banner_stat");
        tablesToDrop.add("ads_mediation");

        tablesToDrop.add("advertising");

        tableSchemas = new HashMap<>();
        //advertising_content
        tableSchemas.put("advertising_content",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `settings` BIGINT , `location` VARCHAR");
        //interstitial
        tableSchemas.put("interstitial",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `location` VARCHAR, `timeout` BIGINT");
        //advertising_settings
        tableSchemas.put("advertising_settings",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `content` BIGINT , `close_duration` BIGINT , `first` INTEGER , `reload_enabled` SMALLINT , `interval` INTEGER , `last_refresh` BIGINT , `min_letters_for_injection` INTEGER , `bold_title` SMALLINT , `prefetch_before` INTEGER");
        //advertising_banners
        tableSchemas.put("advertising_banners",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `type` VARCHAR , `content` BIGINT , `can_be_closed` SMALLINT , `close_timestamp` BIGINT");
        //advertising_banner_stat
        tableSchemas.put("advertising_banner_stat",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `type` VARCHAR , `provider_id` BIGINT , `banner_id` BIGINT , `content_id` BIGINT , `interstitial_id` BIGINT , `url` VARCHAR");
        //ads_mediation
        tableSchemas.put("ads_mediation",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `banner_id` BIGINT , `content_bg_color` INTEGER , `call_to_action` INTEGER , `timeout` INTEGER , `description` VARCHAR , `extern_id` VARCHAR , `icon_url` VARCHAR , `interstitial_id` BIGINT , `placement_id` VARCHAR , `provider` VARCHAR , `rating` DOUBLE PRECISION , `stroke_color` INTEGER , `title` VARCHAR , `tracking_link` VARCHAR , `url_scheme` VARCHAR");
        //advertising
        tableSchemas.put("advertising",
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `action_message` VARCHAR , `attempt_count` INTEGER , `url` VARCHAR");
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        for (final String table : tablesToDrop) {
            database.execSQL("DROP TABLE IF EXISTS `" + table + '`');
        }
        // Builds each statement by concatenation. For "advertising" it reads "CREATE TABLE IF NOT
        // EXISTS `advertising` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `action_message` VARCHAR
        // , `attempt_count` INTEGER , `url` VARCHAR )".
        for (final String tableName : tableSchemas.keySet()) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                    tableSchemas.get(tableName) +
                    " )");
        }
    }
}
