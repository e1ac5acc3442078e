package ru.pelraro.logic.share.impl

import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

object CursorUtils {

    @JvmStatic
    fun getSize(cursor: Cursor): Long {
        return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
    }

    @JvmStatic
    fun getDisplayName(uri: Uri?, cursor: Cursor): String {
        // Falls back to the URI's last path segment when the provider returns no display name, and
        // to an empty string when the URI is also null or has no segments.
        return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) ?: (uri?.lastPathSegment ?: "")
    }
}
