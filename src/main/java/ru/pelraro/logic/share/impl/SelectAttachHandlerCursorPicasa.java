/*
 * Handles content URIs from the five gallery provider authorities that SelectAttachHandlerCursor
 * excludes, reusing its query and entry logic. It changes only how remote entries are named. It
 * also supplies isPicasaUri, which both handlers use to split content URIs between them.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import ru.pelraro.logic.content.MailAttacheEntryRemote;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAttachHandlerCursorPicasa", logLevel = Level.D)
public class SelectAttachHandlerCursorPicasa extends SelectAttachHandlerCursor {

    private static final Log log = Log.getLog(SelectAttachHandlerCursorPicasa.class);

    protected SelectAttachHandlerCursorPicasa(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }


    @Override
    boolean canHandle(Intent intent) {
        // Both a listed authority and the "content" scheme are required.
        if (intent.getData() != null && isPicasaUri(intent.getData())) {
            if ("content".equals(intent.getScheme())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected MailAttacheEntryRemote createRemoteEntry(Uri uri, Cursor cursor) {
        long size = CursorUtils.getSize(cursor);
        String fileName = CursorUtils.getDisplayName(uri, cursor);
        // jpeg uploads get a .jpeg extension
        int idx = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        // For example, a JPEG row named "upload_-42" becomes "upload_-42.jpeg"; any other MIME
        // type or name is left as is.
        if ("image/jpeg".equals(cursor.getString(idx)) && fileName.contains("upload_-")) {
            fileName += ".jpeg";
        }
        String url = (uri == null) ? "" : uri.toString();
        return new MailAttacheEntryRemote(size, fileName, url);
    }

    /**
     * These are the fixed authority strings checked by isPicasaUri. Adding a value here moves
     * matching URIs from the parent handler to this one.
     */
    enum PicasaAuthorityProvider {
        AUTHORITY_V1("com.sec.android.gallery3d.provider"),
        AUTHORITY_V2("com.android.gallery3d.provider"),
        AUTHORITY_V3("com.google.android.gallery3d.provider"),
        AUTHORITY_V4("com.android.sec.gallery3d"),
        AUTHORITY_V5("com.sec.android.gallery3d");


        String authority;

        PicasaAuthorityProvider(String authority) {
            this.authority = authority;
        }

        String getAuthority() {
            return authority;
        }
    }

    /**
     * Compares exactly and case-sensitively against every value. A URI without an authority
     * matches none, since equals(null) is false.
     */
    public static boolean isPicasaUri(Uri uri) {
        for (PicasaAuthorityProvider id : PicasaAuthorityProvider.values()) {
            if (id.getAuthority().equals(uri.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
