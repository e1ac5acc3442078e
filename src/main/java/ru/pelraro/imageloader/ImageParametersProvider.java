/*
 * Runs content-provider insert, update, delete and query calls through a ContentResolver against
 * one base URI, or against a child of it named by a path. The path-based variants build the child
 * URI first; every method returns the resolver's result unchanged.
 */
package ru.pelraro.imageloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

public class ImageParametersProvider {

    private final Uri mBaseUri;
    private final ContentResolver mResolver;

    public ImageParametersProvider(ContentResolver resolver, Uri baseUri) {
        mResolver = resolver;
        mBaseUri = baseUri;
    }

    public int updateByPath(String path, ContentValues cv) {
        return mResolver.update(buildPathUri(path), cv, null, null);
    }

    public Uri insert(ContentValues cv) {
        return mResolver.insert(mBaseUri, cv);
    }

    public final int deleteBySelection(String where, String[] whereArgs) {
        return mResolver.delete(mBaseUri, where, whereArgs);
    }

    public final int deleteByPath(String path, String selection, String[] selectionArgs) {
        return mResolver.delete(buildPathUri(path), selection, selectionArgs);
    }

    @Nullable
    public Cursor query(@Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return mResolver.query(mBaseUri, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    public Cursor queryByPath(String path, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return mResolver.query(buildPathUri(path), projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Appends path as a single encoded segment, so a path containing a slash stays one segment
     * rather than adding a level.
     */
    private Uri buildPathUri(String path) {
        return mBaseUri.buildUpon().appendPath(path).build();
    }
}
