/*
 * Drops the sessions table, then adds one single-column index for each entry in the indexes array,
 * issuing the CREATE INDEX statements in array order. The array holds nineteen table and column
 * pairs. DbIndex only carries the three names and builds the statement text.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From149To150 implements Migration {

    /**
     * Names are pasted into the SQL between backticks, so each must be a plain identifier; a
     * repeated index name would make its second CREATE INDEX throw.
     */
    static final DbIndex[] indexes = new DbIndex[]{
            new DbIndex("push_filter_action_index", "filter_action", "item_id"),
            new DbIndex("push_filter_index", "push_filter_item", "account"),
            new DbIndex("attach_message_id_index", "mails_attachments", "mMessageContent_id"),
            new DbIndex("attach_cloud_message_content_index", "mails_cloud_attachments", "messageContent"),
            new DbIndex("attach_link_message_id_index", "mais_attachlinks", "messageContent_id"),
            new DbIndex("attach_persist_info_send_params_index", "attach_persist_info", "send_params_id"),
            new DbIndex("filter_index", "filters_table", "account"),
            new DbIndex("filter_condition_index", "filter_conditions_table", "filter_id"),
            new DbIndex("mailbox_folder_account_index", "folder", "account"),
            new DbIndex("mail_message_account_index", "mail_message", "account"),
            new DbIndex("mail_message_content_id_index", "mail_message_content", "_id"),
            new DbIndex("mail_thread_id_index", "mail_thread", "id"),
            new DbIndex("mail_thread_representation_thread_index", "mail_thread_representation", "mail_thread"),
            new DbIndex("removed_attached_file_send_params_id_index", "removed_attached_file_indexes", "send_params_id"),
            new DbIndex("send_message_persist_account_index", "send_message_persist_parameters", "account"),
            new DbIndex("new_mail_push_message_id_index", "notification", "message_id"),
            new DbIndex("banners_content_location_index", "advertising_content", "location"),
            new DbIndex("interstitial_location_index", "interstitial", "location"),
            new DbIndex("mailbox_profile_id_index", "accounts", "_id"),
    };


    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // Without IF EXISTS this throws SQLException when sessions is absent, which stops the
        // migration before any index is made.
        database.execSQL("DROP TABLE sessions;");
        for (DbIndex index : indexes) {
            index.createIndex(database);
        }
    }


    static class DbIndex {
        final String indexName;
        final String tableName;
        final String columnName;

        DbIndex(String indexName, String tableName, String columnName) {
            this.indexName = indexName;
            this.tableName = tableName;
            this.columnName = columnName;
        }

        /**
         * Without IF NOT EXISTS, an index of the same name already present makes execSQL throw.
         * For example, push_filter_action_index yields CREATE INDEX `push_filter_action_index` ON
         * `filter_action` (`item_id`).
         */
        void createIndex(SQLiteDatabase database) {
            database.execSQL("CREATE INDEX `" + indexName + "`" + " " +
                            "ON `" + tableName + "` " +
                            "(`" + columnName + "`)"
            );
        }
    }
}
