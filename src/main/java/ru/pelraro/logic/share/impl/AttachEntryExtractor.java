/*
 * Turns one Uri into at most one attachment entry appended to a list owned by the caller. extract
 * first queries the content resolver for a data path, display name and size. If a cursor comes
 * back, the first row decides: an existing file outside the app's own directories becomes a
 * local-file entry, and anything else becomes a remote entry keyed by the uri. Only when that
 * query gives no cursor or throws one of the two caught exceptions does the scheme decide: file
 * uris are checked on disk, and content uris get a second query limited to name and size.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailAttacheEntryRemote;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "AttachEntryExtractor")
public class AttachEntryExtractor {
    private static final Log LOG = Log.getLog(AttachEntryExtractor.class);
    private final ArrayList<MailAttacheEntry> attachments;
    private final Context context;
    private final Uri uri;

    public AttachEntryExtractor(Context context, ArrayList<MailAttacheEntry> attachments, Uri uri) {
        this.context = context;
        this.attachments = attachments;
        this.uri = uri;
    }

    public void extract() {
        // A non-null cursor ends processing even when it has no rows, and then nothing is added.
        // Schemes other than file and content also add nothing.
        if (queryDataColumns()) {
            return;
        } else if (uri.getScheme().equals("file")) {
            addFileEntry(attachments, uri);
        } else if (uri.getScheme().equals("content")) {
            addRemoteEntry(attachments, uri);
        }

    }

    /**
     * @return is processed
     */
    private boolean queryDataColumns() {
        // Returns true whenever the query produced a cursor, whether or not an entry was added. It
        // returns false on a null cursor or when the provider throws UnsupportedOperationException
        // or IllegalArgumentException. The cursor is closed in every case.
        Cursor c = null;
        try {
            String[] projection = {MediaColumns.DATA, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            c = context.getContentResolver().query(uri, projection, null, null, null);
            if (c != null) {
                addEntryFromCursor(attachments, uri, c);
            } else {
                return false;
            }
        } catch (UnsupportedOperationException e) {
            LOG.d(e.getMessage(), e);
            return false;
        } catch (IllegalArgumentException e) {
            LOG.d(e.getMessage(), e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    private void addFileEntry(ArrayList<MailAttacheEntry> attachments, Uri uri) {
        try {
            // File(URI) needs a java.net.URI, so the string form is reparsed; a malformed string
            // is printed and adds no entry.
            File file = new File(new URI(uri.toString()));
            // Files that don't exist or fall under the app's own directories are skipped silently.
            if (file.exists() && !isAppPrivateFile(file)) {
                long length = file.length();
                String name = file.getName();
                attachments.add(new MailAttacheEntryLocalFile(length, name, file.getAbsolutePath(), uri.toString(), null));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row is read. A local entry needs a DATA column holding a path to an existing
     * file that is not app-private. Every other row gives a remote entry built from the cursor's
     * size and display name. The local entry takes the cursor's display name, not the file name.
     */
    private void addEntryFromCursor(ArrayList<MailAttacheEntry> attachments, Uri uri, Cursor c) {
        if (c.moveToFirst()) {
            String path = null;
            int dataIndex = c.getColumnIndex(MediaColumns.DATA);
            if (dataIndex >= 0) {
                path = c.getString(dataIndex);
            }
            if (path != null) {
                File file = new File(path);
                if (file.exists() && !isAppPrivateFile(file)) {
                    attachments.add(createLocalEntry(file, CursorUtils.getDisplayName(uri, c)));
                    return;
                } else {
                    attachments.add(createRemoteEntry(c, uri));
                    return;
                }
            } else {
                attachments.add(createRemoteEntry(c, uri));
                return;
            }
        }
    }

    /**
     * Compares the canonical path, so symlinks and ".." segments are resolved before
     * DirectoryRepository.containsName is asked. If resolution fails, the file counts as private
     * and is excluded.
     */
    private boolean isAppPrivateFile(File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            LOG.d(e.getMessage(), e);
            return true;
        }
        DirectoryRepository directoryRepository = Locator.from(context).locate(DirectoryRepository.class);
        return directoryRepository.containsName(canonicalPath);
    }

    private static MailAttacheEntryRemote createRemoteEntry(Cursor c, Uri uri) {
        long size = CursorUtils.getSize(c);
        String displayName = CursorUtils.getDisplayName(uri, c);

        // A null uri is stored as an empty string.
        return new MailAttacheEntryRemote(size, displayName, uri == null ? "" : uri.toString()); //$NON-NLS-1$
    }

    private void addRemoteEntry(ArrayList<MailAttacheEntry> attachments, Uri uri) {
        long size = 0;
        String name = null;
        Cursor c = null;
        try {

            String[] projection = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

            c = context.getContentResolver().query(this.uri, projection, null, null, null);

            if (c != null && c.moveToFirst()) {
                int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = c.getString(nameIndex);
                }

                size = CursorUtils.getSize(c);

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (name == null) {
            name = this.uri.getLastPathSegment();
        }
        attachments.add(new MailAttacheEntryRemote(size, name, uri == null ? "" : uri.toString())); //$NON-NLS-1$
    }

    /**
     * Protected so subclasses can change how local entries are built; the stored uri is rebuilt
     * from the file with Uri.fromFile rather than taken from the shared uri.
     */
    protected MailAttacheEntry createLocalEntry(File file, String attachName) {
		Uri newUri = Uri.fromFile(file);
		return new MailAttacheEntryLocalFile(file.length(), attachName, file.getAbsolutePath(), newUri == null ? "" : newUri.toString(), null); //$NON-NLS-1$
	}
}
