/*
 * Exposes the image_parameters table of the images_cache.db SQLite database through content URIs
 * under the com.my.mailapp.images.cache authority. A URI matcher maps the collection path to code
 * 1 and a path with one trailing segment to code 2. For code 2, query, update and delete narrow
 * the work to the row whose _id equals that segment; other URIs are rejected with
 * IllegalArgumentException. The SQLite helper is created in onCreate, and each operation opens a
 * readable or writable database on demand. Writes that change rows notify the content resolver,
 * and query cursors watch their own URI.
 */
package ru.pelraro.imageloader.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ArrayUtils;

/**
 * Класс для хранения информации о записях в дисковом кэше
 */

@LogConfig(logTag = "DiskCacheContentProvider", logLevel = Level.D)
public class DiskCacheContentProvider extends ContentProvider {
    private static final Log log = Log.getLog(DiskCacheContentProvider.class);
    public final static Uri contentUri = Uri.parse("content://com.my.mailapp.images.cache/image_parameters");
    /**
     * Built once in the static block. Codes 1 and 2 mark the collection and single-row forms.
     * match returns 0 for anything else, and every switch sends that to its default throw.
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(0);

        // Each pattern is registered both with and without a leading slash, so either spelling of
        // the path matches.
        uriMatcher.addURI("com.my.mailapp.images.cache", "/image_parameters/*", 2);
        uriMatcher.addURI("com.my.mailapp.images.cache", "/image_parameters", 1);

        uriMatcher.addURI("com.my.mailapp.images.cache", "image_parameters/*", 2);
        uriMatcher.addURI("com.my.mailapp.images.cache", "image_parameters", 1);
    }

    private DiskCacheContentProviderSqliteHelper dbHelper;

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // openFileHelper queries this URI for its _data column and opens the file path stored
        // there, so the URI must select exactly one row.
        return openFileHelper(uri, mode);
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database file is created or upgraded when a readable or
        // writable database is first requested.
        dbHelper = new DiskCacheContentProviderSqliteHelper(getContext(), "images_cache.db");
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case 1:// query all
                break;
            case 2:// query by id
                // The id condition comes last and the caller's selection is wrapped in
                // parentheses so an OR inside it cannot widen past the id.
                selection = (!TextUtils.isEmpty(selection) ? "(" + selection
                        + ") AND " : "") + "_id= ?";
                // The id is appended last, matching its placeholder at the end of the clause.
                selectionArgs = ArrayUtils.concat(selectionArgs,
                        new String[]{getRowId(uri)});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        Cursor results;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        results = db.query("image_parameters", projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the URI means the cursor is told about notifyChange calls on it.
        results.setNotificationUri(getContext().getContentResolver(), uri);

        return results;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Rows can only be added through the collection URI, and an item URI is refused here.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert("image_parameters", null, values);
        log.d("insert row id =" + rowID);
        Uri _uri = null;
        // Если запись добавлена успешно
        if (rowID > 0) {
            _uri = ContentUris.withAppendedId(contentUri, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);

        }
        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // сиволы построения запроса к бд
        String buildingSymbol = "_id= ?";

        // Merges the selection the same way query does. An item URI adds _id = segment after the
        // caller's parenthesized selection. The collection URI passes the selection through
        // unchanged, so a null selection deletes every row.
        switch (uriMatcher.match(uri)) {
            case 1:// query all
                break;
            case 2:// query by id
                selection = (!TextUtils.isEmpty(selection) ? "(" + selection
                        + ") AND " : "") + buildingSymbol;
                selectionArgs = ArrayUtils.concat(selectionArgs,
                        new String[]{getRowId(uri)});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete("image_parameters", selection, selectionArgs);

        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String buildingSymbol = "_id= ?";

        // Narrows item URIs exactly as query and delete do. A collection URI with no selection
        // updates every row.
        switch (uriMatcher.match(uri)) {
            case 1:// query all
                break;
            case 2:// query by id
                selection = (!TextUtils.isEmpty(selection) ? "(" + selection
                        + ") AND " : "") + buildingSymbol;
                selectionArgs = ArrayUtils.concat(selectionArgs,
                        new String[]{getRowId(uri)});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.update("image_parameters", values, selection,
                selectionArgs);

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {

        // The dir type describes the collection URI and the item type a single row, following the
        // vnd.android.cursor convention.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.my.mailapp.images.cache.image_parameters";
            case 2:
                return "vnd.android.cursor.item/vnd.com.my.mailapp.images.cache.image_parameters";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    String getRowId(Uri uri) {
        return uri.getLastPathSegment();
    }


}
