/*
 * Looks up a stored thumbnail path for one media id, returning a cursor.
 */
package ru.pelraro.filemanager.thumbsource;

import android.database.Cursor;

public interface ThumbnailQuery {

    Cursor queryThumbnailPath(long id);

}
