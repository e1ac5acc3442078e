/*
 * Creates three tables that hold send-message data: attachment info, message parameters and
 * removed attached-file indexes. The first and last carry a send_params_id column. It then deletes
 * the attachments folder under the external cache directory.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.logic.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public class From111To112 extends MigrationWithContext implements Migration {
    protected From111To112(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // IF NOT EXISTS leaves an existing table with this name as it is, even if its columns
        // differ.
        final String sqlAttachPersistInfo = "CREATE TABLE IF NOT EXISTS `attach_persist_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`category` VARCHAR , " +
                "`cid` VARCHAR , " +
                "`file_id` VARCHAR , " +
                "`file_path` VARCHAR , " +
                "`full_name` VARCHAR , " +
                "`has_thumbnail` SMALLINT , " +
                "`is_local` SMALLINT , " +
                "`scale_factor` SMALLINT , " +
                "`part_id` VARCHAR , " +
                "`send_params_id` BIGINT , " +
                "`size` BIGINT , " +
                "`scaled_size` BIGINT , " +
                "`source_type` VARCHAR , " +
                "`type` VARCHAR , " +
                "`uri` VARCHAR)";
        db.execSQL(sqlAttachPersistInfo);

        // `from` and `to` are quoted because both are SQL keywords.
        final String sqlSendMessagePersistParams = "CREATE TABLE IF NOT EXISTS `send_message_persist_parameters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`bcc` VARCHAR , " +
                "`bundle_message_id` VARCHAR , " +
                "`captcha` VARCHAR , " +
                "`cc` VARCHAR , " +
                "`state` VARCHAR , " +
                "`from` VARCHAR , " +
                "`func_filed_value` VARCHAR , " +
                "`has_inline_attaches` SMALLINT , " +
                "`is_html` VARCHAR , " +
                "`account` VARCHAR , " +
                "`message_body_html` VARCHAR , " +
                "`message_body_plain` VARCHAR , " +
                "`send_message_reason` VARCHAR , " +
                "`send_message_type` VARCHAR , " +
                "`sending_mode_message_id` VARCHAR , " +
                "`subject` VARCHAR , " +
                "`to` VARCHAR , " +
                "`unique_message_id` VARCHAR)";
        db.execSQL(sqlSendMessagePersistParams);

        // `index` is quoted because INDEX is an SQL keyword.
        final String sqlRemovedAttachedFileIndexes = "CREATE TABLE IF NOT EXISTS `removed_attached_file_indexes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`index` INTEGER , " +
                "`send_params_id` BIGINT)";
        db.execSQL(sqlRemovedAttachedFileIndexes);

        // getExternalCacheDir returns null when shared storage is not available, which is the case
        // handled below.
        final File cacheDir= getContext().getExternalCacheDir();

        if(cacheDir != null) {
            FileUtils.deleteQuietly(new File(cacheDir, "attachments"));
        } else {
            // Only logs the error and does not throw, so the tables created above stay and the
            // migration completes.
            Log.getLog(From111To112.class).e("error", new ExternalStorageUnavailableException());
        }
    }
}
