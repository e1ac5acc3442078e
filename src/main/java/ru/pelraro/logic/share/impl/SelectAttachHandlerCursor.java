/*
 * Attaches the item behind a content URI that does not belong to the gallery authorities handled
 * by SelectAttachHandlerCursorPicasa. handle queries the content resolver, reads only the first
 * row, and builds one of two entries. It makes a local file entry when the row's DATA column holds
 * a usable path outside this app's data directory, and otherwise a remote entry that keeps the
 * content URI. The cursor is closed in every case.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailAttacheEntryRemote;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.safeutils.BaseRequestImpl;
import ru.pelraro.utils.safeutils.Handler;

@LogConfig(logTag = "SelectAttachHandlerCursor", logLevel = Level.D)
public class SelectAttachHandlerCursor extends BaseIntentHandler {

    private static final Log log = Log.getLog(SelectAttachHandlerCursor.class);

    protected SelectAttachHandlerCursor(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        if (isSupportedContentIntent(intent)) {
            log.d("HandlerCursor suitsIntent intent.getData()" + intent.getData());
            log.d("HandlerCursor suitsIntent intent.getScheme()" + intent.getScheme());
            log.d("HandlerCursor suitsIntent intent.getType()" + intent.getType());
            if ("content".equals(intent.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same isPicasaUri test as the subclass, so a gallery URI is never claimed by both
     * handlers.
     */
    private boolean isSupportedContentIntent(Intent intent) {
        return intent.getData() != null && !SelectAttachHandlerCursorPicasa.isPicasaUri(intent.getData());
    }

    @Override
    void handle() {
        final Uri uri = getIntent().getData();
        final ArrayList<MailAttacheEntry> attaches = new ArrayList<MailAttacheEntry>();
        Cursor cursor = null;
        try {
            // The query runs through BaseRequestImpl, whose error handler shows the error string
            // through AppReporter and returns null.
            cursor = (Cursor) new BaseRequestImpl<Cursor, Context>(context){
                @Override
                protected Cursor executeWith(Context context){
                    return context.getContentResolver().query(uri, null, null, null, null);
                }
            }.onError3(new Handler() {
                @Override
                public Object call(Object error) {
                    AppReporter.getInstance(SelectAttachHandlerCursor.this.context).createBuilder()
                            .withMessage(com.my.mail.R.string.error)
                            .show();
                    return null;
                }
            }).execute();

            // A null or empty cursor sets no attachments; a first row yields exactly one entry.
            if (cursor != null && cursor.moveToFirst()) {
                // Files inside the app's own data directory go out as remote entries by URI rather
                // than being read as local files.
                if (isLocalDataFile(cursor, uri) && !isInAppDataDir(cursor)) {
                    attaches.add(createLocalFileEntry(cursor));
                } else {
                    attaches.add(createRemoteEntry(uri, cursor));
                }
                builder.attachments(attaches);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Size and display name come from the row via CursorUtils, and the URL is the content URI
     * itself. The method is protected so the gallery subclass can rename entries.
     */
    protected MailAttacheEntryRemote createRemoteEntry(Uri uri, Cursor cursor) {
        long size = CursorUtils.getSize(cursor);
        String fileName = CursorUtils.getDisplayName(uri, cursor);
        String url = uri == null ? "" : uri.toString();
        return new MailAttacheEntryRemote(size, fileName, url);
    }

    /**
     * The size is the file's current length on disk, which File reports as 0 when the file is
     * missing.
     */
    private MailAttacheEntryLocalFile createLocalFileEntry(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        String url = uri == null ? "" : uri.toString();
        return new MailAttacheEntryLocalFile(file.length(), file.getName(), file.getAbsolutePath(), url, null);
    }


    private boolean isInAppDataDir(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // The separator check stops a sibling from matching by prefix: with data dir
            // "/data/data/app", "/data/data/app2/f" is outside while "/data/data/app/f" is inside.
            // An IOException counts as inside, so the row falls back to a remote entry.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Also false when the DATA column is missing, or when the URI's authority is the one checked
     * by isSkyDriveUri.
     */
    public static boolean isLocalDataFile(Cursor cursor, Uri uri) {
        final int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (dataIndex >= 0) {
            String path = cursor.getString(dataIndex);
            // a remote http path can't be turned into a local file entry
            if (path == null || path.startsWith("http") || path.trim().length() == 0 || isSkyDriveUri(uri)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isSkyDriveUri(Uri uri) {
        return "com.microsoft.skydrive.content.external".equals(uri.getAuthority());
    }
}
