/*
 * Adds a has_images column defaulting to 0, then sets it to 1 for rows whose formatted_html_body
 * contains "<img", matched by SQLite LIKE, which ignores ASCII case by default.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From100To101 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE mail_message_content ADD COLUMN `has_images` INTEGER DEFAULT 0");
        db.execSQL("UPDATE mail_message_content  SET `has_images` = 1 WHERE `formatted_html_body` LIKE '%<img%'");
    }
}
