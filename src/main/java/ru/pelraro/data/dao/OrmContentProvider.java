/*
 * Base content provider that only owns an ORMLite helper: subclasses create it in initHelper,
 * onCreate stores it, and static lookups find the provider by authority to reach it. Every
 * URI-based query, insert, update and delete throws, so data goes through DAOs obtained from the
 * helper. reopenDatabase builds a new helper and replaces the stored one.
 */
package ru.pelraro.data.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "OrmContentProvider")
public abstract class OrmContentProvider extends ContentProvider {

    private static final Log LOG = Log.getLog(OrmContentProvider.class);
    /**
     * Null until onCreate runs; replaced by each reopenDatabase call.
     */
    private OrmLiteSqliteOpenHelper mDataBaseHelper;

    @Override
    public boolean onCreate() {
        mDataBaseHelper =  initHelper();
        // Returns true even if initHelper gives null; that null surfaces later in
        // getDataBaseHelper(Context, String).
        return true;
    }

    public OrmLiteSqliteOpenHelper getDataBaseHelper() {
        return mDataBaseHelper;
    }

    @Override
    @Deprecated
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    public abstract OrmLiteSqliteOpenHelper initHelper();

    /**
     * getLocalContentProvider returns the object only when the provider runs in this process. An
     * unknown authority makes acquireContentProviderClient return null, and the resulting
     * exception is wrapped in a RuntimeException naming the authority.
     */
    @NotNull
    public static OrmContentProvider getFromContext(Context context, String authority) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return (OrmContentProvider) contentResolver.acquireContentProviderClient(authority)
                    .getLocalContentProvider();
        } catch (ClassCastException e) {
            String message = String.format("Content provider '%s' is not OrmContentProvider implementation",
                    authority);
            LOG.e(message, e);
            throw new RuntimeException(message, e);
        } catch (Exception e) {
            LOG.e("", e);
            throw new RuntimeException(String.format(
                            "Cannot return provider for %s", authority), e);
        }
    }

    @NotNull
    public static OrmLiteSqliteOpenHelper getDataBaseHelper(Context context, String authority) {
        OrmLiteSqliteOpenHelper dataBaseHelper = getFromContext(context, authority).getDataBaseHelper();
        // Reached when onCreate has not stored a helper yet, or initHelper returned null.
        if (dataBaseHelper == null) {
            throw new NullPointerException(String.format(
                    "OpenHelper for content provider '%s' on package %s is null",
                    authority, context.getPackageName()));
        }
        return dataBaseHelper;
    }

    public OrmLiteSqliteOpenHelper reopenDatabase() {
        mDataBaseHelper = initHelper();
        return mDataBaseHelper;
    }

    /**
     * After this call, getDataBaseHelper returns the new helper.
     */
    public static OrmLiteSqliteOpenHelper reopenDatabase(Context context, String authority) {
        final OrmContentProvider ormContentProvider = OrmContentProvider.getFromContext(context, authority);
        return ormContentProvider.reopenDatabase();
    }
}
