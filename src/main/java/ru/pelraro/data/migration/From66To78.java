/*
 * Applies in one pass the changes made by the single-step classes From66To67 through From76To77.
 * It also includes the push_sound preference rewrite. The thread tables are created directly in
 * their later layout. mail_thread already has mail_thread_last_modified.
 * mail_thread_representation gets exactly the column list that From77To78 rebuilds it to: is_reply
 * and is_forward are included, and is_flagged and is_unread are left out.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.logic.content.DistributorStore;

public class From66To78 extends MigrationWithContext implements Migration {

    protected From66To78(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // None of these statements uses IF NOT EXISTS, so each throws on a database that already
        // has the table or column; nothing here logs.
        db.execSQL("ALTER TABLE mail_message ADD COLUMN mail_thread_id VARCHAR;");
        {
            // Because mail_thread is created empty, no row needs the value 1 that From72To73
            // writes into mail_thread_last_modified.
            db.execSQL("CREATE TABLE `mail_thread` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `_id` VARCHAR , `mail_thread_last_modified` BIGINT , `length` INTEGER , `priority` VARCHAR , UNIQUE (`account`,`_id`) )");
        }
        {
            db.execSQL("CREATE TABLE `mail_thread_representation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `blind_copy` VARCHAR , `copy` VARCHAR , `date` VARCHAR , `length_flagged` INTEGER , `folder_id` BIGINT , `from` VARCHAR , `has_attach` SMALLINT , `is_forward` SMALLINT , `is_reply` SMALLINT , `last` VARCHAR , `changes` INTEGER , `changes_payload` BLOB , `mail_thread` INTEGER , `messages_count` INTEGER , `snippet` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `length_unread` INTEGER , UNIQUE (`folder_id`,`mail_thread`) )");
        }

        // The builder yields "create table configuration(start_show_threads_question_counter
        // INTEGER)", the same text From67To68 builds.
        db.execSQL(new StringBuilder()
                .append("create table ")
                .append("configuration")
                .append("(")
                .append("start_show_threads_question_counter")
                .append(" INTEGER")
                .append(")")
                .toString());

        db.execSQL("ALTER TABLE mais_attachments ADD COLUMN original_body_len BIGINT;");
        db.execSQL("ALTER TABLE advertising_content add column content_type VARCHAR default 'THREADS_ADS' ;");
        // The placement_id default is the distributor string read through DistributorStore at
        // migration time and spliced into the SQL; existing rows, and later inserts that omit the
        // column, all receive that value.
        db.execSQL("ALTER TABLE advertising_banners add column placement_id VARCHAR default '" + DistributorStore.fromContext(getContext()).getDistributor(getContext()) + "';");

        db.execSQL("ALTER TABLE 'folder' ADD COLUMN threads_count INTEGER");
        db.execSQL("ALTER TABLE 'folder' ADD COLUMN unread_threads_count INTEGER");

        db.execSQL("ALTER TABLE notification ADD COLUMN thread_id VARCHAR;");

        db.execSQL("ALTER TABLE folder ADD COLUMN messages_last_modified INTEGER;");
        // Existing folder rows get 1 instead of NULL; folders inserted afterwards get NULL unless
        // given a value.
        db.execSQL("UPDATE folder SET messages_last_modified = 1;");
        db.execSQL("ALTER TABLE folder ADD COLUMN threads_last_modified INTEGER;");
        db.execSQL("UPDATE folder SET threads_last_modified = 1;");

        db.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_content_bg_color  BIGINT default '0' ;");
        db.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_stroke_color  BIGINT default '0' ;");

        db.execSQL("ALTER TABLE notification ADD COLUMN thread_has_multiple_messages INTEGER;");

        // Reads push_sound with the string resource as fallback and upper-cases it in the default
        // locale, e.g. abc becomes ABC; the null check keeps a null result from throwing.
        String soundPref = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("push_sound", getContext().getString(R.string.prefs_push_sound_default));
        String newSoundPref = soundPref == null ? null : soundPref.toUpperCase();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so it does not block the migration.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("push_sound", newSoundPref).apply();
    }
}
