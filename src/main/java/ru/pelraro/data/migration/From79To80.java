/*
 * Rebuilds mail_thread_representation with a new changes_payload column and a UNIQUE constraint on
 * folder_id and mail_thread, by creating a temp table, copying, dropping and renaming. Every
 * column except _id and changes_payload is copied, so rows receive fresh ids from AUTOINCREMENT.
 * Afterwards each row has an empty changes_payload and bit 4 of changes cleared.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From79To80 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE `mail_thread_representation_temp` " +
                "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`blind_copy` VARCHAR , " +
                "`copy` VARCHAR , " +
                "`date` VARCHAR , " +
                "`length_flagged` INTEGER , " +
                "`folder_id` BIGINT , " +
                "`from` VARCHAR , " +
                "`has_attach` SMALLINT , " +
                "`is_forward` SMALLINT , " +
                "`is_reply` SMALLINT , " +
                "`last` VARCHAR , " +
                "`changes` INTEGER , " +
                "`changes_payload` VARCHAR , " +
                "`mail_thread` INTEGER , " +
                "`messages_count` INTEGER , " +
                "`snippet` VARCHAR , " +
                "`subject` VARCHAR , " +
                "`to` VARCHAR , " +
                "`length_unread` INTEGER , " +
                "UNIQUE (`folder_id`,`mail_thread`) )");

        // Old rows sharing a folder_id and mail_thread pair violate the UNIQUE constraint and make
        // this INSERT fail while the old table still exists.
        database.execSQL("INSERT INTO mail_thread_representation_temp (" +
                "`blind_copy`, " +
                "`copy`, " +
                "`date`, " +
                "`length_flagged`, " +
                "`folder_id`, " +
                "`from`, " +
                "`has_attach`, " +
                "`is_forward`, " +
                "`is_reply` " +
                " , `last` " +
                " , `changes` " +
                " , " + " `mail_thread` " +
                " , `messages_count` " +
                " , `snippet` " +
                " , `subject` " +
                " , `to` " +
                " , `length_unread`) " +
                "SELECT " +
                "`blind_copy`, " +
                "`copy`, " +
                "`date`, " +
                "`length_flagged`, " +
                "`folder_id`, " +
                "`from`, " +
                "`has_attach`, " +
                "`is_forward`, " +
                "`is_reply` " +
                " , `last` " +
                " , `changes` " +
                " , `mail_thread` " +
                " , `messages_count` " +
                " , `snippet` " +
                " , `subject` " +
                " , `to` " +
                " , `length_unread`" +
                " FROM mail_thread_representation;");
        // Clears bit 4 with changes & ~(1 << 4): for example 22 (binary 10110) becomes 6. A NULL
        // changes stays NULL under &.
        database.execSQL("UPDATE mail_thread_representation_temp SET changes_payload = '' , changes = " + buildFlagExpression("changes", 4, false));
        // Dropping first frees the name that the rename below takes over.
        database.execSQL("DROP TABLE mail_thread_representation;");
        database.execSQL("ALTER TABLE mail_thread_representation_temp RENAME TO mail_thread_representation;");

    }

    /**
     * Returns SQL text that sets flagBit in flagsField when equals is true, as field | (1 << bit),
     * and clears it otherwise. Both arguments go into the SQL text as given, so only fixed column
     * names and numbers belong here.
     */
    private String buildFlagExpression(String flagsField, int flagBit, boolean equals) {
        final String flag;
        if (equals) {
            flag = " ( " + flagsField + " | ( 1 << " + flagBit + " ))";
        } else {
            final String mask = "( ~ ( 1 << " + flagBit + " ))";
            flag = " ( " + flagsField + " & " + mask + " ) ";
        }
        return flag;
    }
}
