/*
 * Creates and versions the SQLite schema behind the disk cache provider at schema version 7. A
 * fresh database gets the image_parameters table, and then the app's internal and external cache
 * directories are emptied, so the empty table starts alongside empty cache directories. An upgrade
 * runs the migration chosen for the old and new version numbers. If that throws, the table is
 * dropped and created again, which empties both cache directories too.
 */
package ru.pelraro.imageloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.imageloader.database.migration.DiskCacheGraphMigrationFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "DiskCacheContentProviderSqliteHelper", logLevel = Level.D)
public class DiskCacheContentProviderSqliteHelper extends SQLiteOpenHelper {
    private static final Log log = Log.getLog(DiskCacheContentProviderSqliteHelper.class);

    private final Context context;

    public DiskCacheContentProviderSqliteHelper(Context context, String name) {
        super(context, name, null, 7);
        log.d(" DiskCacheContentProviderSqliteHelper");
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a TEXT primary key, and _data holds a file path, which is the column the
        // provider's openFileHelper reads. max_age defaults to 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE image_parameters ("
                + "_id TEXT PRIMARY KEY,"
                + "account TEXT,"
                + "size INTEGER,"
                + "_data TEXT,"
                + "avatar_email TEXT,"
                + "avatar_name TEXT,"
                + "expired_date INTEGER,"
                + "is_local_avatar INTEGER,"
                + "etag VARCHAR,"
                + "max_age INTEGER DEFAULT 0"
                + ");");

        clearInternalCache();
        clearExternalCache();
    }

    /**
     * Only the direct entries of the cache directory are handed on, and each is removed with
     * FileUtils.deleteQuietly.
     */
    private void clearInternalCache() {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            deleteFiles(files);
        }
    }

    private void clearExternalCache() {
        // getExternalCacheDir can return null when external storage is unavailable, and then
        // nothing is deleted.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            deleteFiles(cacheDir.listFiles());
        }
    }

    private void deleteFiles(@Nullable File[] files) {
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.d("onUpgrade");

        try {
            // Any exception from building or running the migration falls back to dropAndRecreate,
            // which loses all stored rows.
            new DiskCacheGraphMigrationFactory(context)
                    .createMigration(oldVersion, newVersion)
                    .migrate(db);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dropAndRecreate(db);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void dropAndRecreate(SQLiteDatabase db) throws SQLException {
        log.d("Upgrading database from version which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS image_parameters");
        onCreate(db);
    }
}
