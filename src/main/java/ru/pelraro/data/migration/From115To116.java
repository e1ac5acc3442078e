/*
 * Creates four IMAP lookup tables: folder-name mappings, server connection settings, domain match
 * patterns and provider names. The first three carry a service_info_id column, while the provider
 * table holds only an id and a name. IF NOT EXISTS means a table that is already present is left
 * untouched.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From115To116 extends MigrationWithContext implements Migration {
    protected From115To116(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        String sqlImapFoldersNames = "CREATE TABLE IF NOT EXISTS `imap_folders_names` " +
                "(`folder_id` BIGINT , `folder_name_in_service` VARCHAR , " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `service_info_id` BIGINT)";
        db.execSQL(sqlImapFoldersNames);

        // Each server row stores host, port, protocol and auth mechanism, with SSL and STARTTLS
        // flags kept as SMALLINT.
        String sqlImapServerInfo = "CREATE TABLE IF NOT EXISTS `imap_server_info` " +
                "(`auth_mechanism` VARCHAR , `host_name` VARCHAR , " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , `service_info_id` BIGINT , `port` INTEGER ," +
                " `protocol` VARCHAR , `using_ssl` SMALLINT , `using_starttls` SMALLINT)";
        db.execSQL(sqlImapServerInfo);

        // Each pattern row relates to a service through service_info_id.
        String sqlImapDomainsMatchInfo = "CREATE TABLE IF NOT EXISTS `imap_domains_match_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`service_info_id` BIGINT , `pattern` VARCHAR)";
        db.execSQL(sqlImapDomainsMatchInfo);

        String sqlImapProviderInfo = "CREATE TABLE IF NOT EXISTS `imap_provider_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`provider_name` VARCHAR)";
        db.execSQL(sqlImapProviderInfo);
    }
}
