/*
 * Reads the size and display name from a cursor row of OpenableColumns, with fallbacks when a
 * column is missing.
 */
package ru.pelraro.logic.share.impl

import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

object CursorUtils {

    @JvmStatic
    fun getSize(cursor: Cursor): Long {
        val index = cursor.getColumnIndex(OpenableColumns.SIZE)
        return if (index >= 0) cursor.getLong(index) else 0
    }

    @JvmStatic
    fun getDisplayName(uri: Uri?, cursor: Cursor): String {
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // A missing column or a null name falls back to the URI's last path segment, and then to
        // an empty string.
        return (if (index >= 0) cursor.getString(index) else null) ?: (uri?.lastPathSegment ?: "")
    }
}
