/*
 * Empties the image cache: deletes all rows of image_parameters, then removes each entry of the
 * external and internal cache directories while leaving the directories themselves.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.data.migration.Migration;
import ru.pelraro.data.migration.MigrationWithContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "DropDiskCacheMigration", logLevel = Level.D)
class DropDiskCacheMigration extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(DropDiskCacheMigration.class);

    protected DropDiskCacheMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        log.d("start drop migration");

        // Only the rows are deleted, so the table and its schema stay in place.
        db.execSQL("DELETE FROM 'image_parameters';");
        deleteFilesIn(getContext().getExternalCacheDir());
        deleteFilesIn(getContext().getCacheDir());
    }

    private void deleteFilesIn(File cacheDir) {
        // getExternalCacheDir can return null when external storage is unavailable, and listFiles
        // returns null for a non-directory or an I/O error; both cases are skipped.
        if (cacheDir != null) {
            final File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }
}
