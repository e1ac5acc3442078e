/*
 * Tells whether a URI string points at something that still exists. Content URIs are queried
 * through the ContentResolver for a single id column and count as existing when the query returns
 * at least one row; file URIs are checked on the file system. Any other scheme, including a string
 * with no scheme, yields false.
 */
package ru.pelraro.ui.fragments.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.DocumentsContract
import java.io.File

class UriChecker {
    companion object {
        @JvmStatic
        fun exists(context: Context, uriString: String): Boolean {
            return checkUri(context, Uri.parse(uriString))
        }

        private fun checkUri(context: Context, uri: Uri): Boolean {
            return when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> checkContentScheme(context, uri)
                ContentResolver.SCHEME_FILE -> checkFileScheme(uri)
                else -> false
            }
        }

        private fun checkContentScheme(context: Context, uri: Uri): Boolean {
            // Document URIs are checked through their document id column, other content URIs
            // through the standard _ID column.
            return if (DocumentsContract.isDocumentUri(context, uri)) {
                checkDocumentId(context.contentResolver, uri)
            } else {
                checkIdColumn(context.contentResolver, uri)
            }
        }

        private fun checkFileScheme(uri: Uri): Boolean {
            return File(uri.path).exists()
        }

        private fun checkDocumentId(contentResolver: ContentResolver, uri: Uri): Boolean {
            return hasRow(contentResolver, uri, DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        }

        private fun checkIdColumn(contentResolver: ContentResolver, uri: Uri): Boolean {
            return hasRow(contentResolver, uri, BaseColumns._ID)
        }

        private fun hasRow(contentResolver: ContentResolver, uri: Uri, idColumn: String): Boolean {
            val projection = arrayOf(idColumn)
            val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
            // The query may return null, and moveToFirst returns false on an empty cursor; either
            // case means the item does not exist.
            val hasRow = (cursor != null && cursor.moveToFirst())
            // The cursor is closed before returning so it is not left open.
            cursor?.close()
            return hasRow
        }
    }
}
