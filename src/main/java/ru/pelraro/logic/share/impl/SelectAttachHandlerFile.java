/*
 * Attaches a local file named by a file-scheme intent URI. handle chooses between the URI's path
 * and its full string, and attachFiles canonicalizes it and drops paths the DirectoryRepository
 * reports through containsName. Each remaining path becomes a local file entry in the builder.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SelectAttachHandlerFile", logLevel = Level.D)
public class SelectAttachHandlerFile extends BaseIntentHandler {

    private static final Log log = Log.getLog(SelectAttachHandlerCursor.class);

    protected SelectAttachHandlerFile(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        log.d("HandlerFile suitsIntent intent.getData()" + intent.getData());
        log.d("HandlerFile suitsIntent intent.getScheme()" + intent.getScheme());
        log.d("HandlerFile suitsIntent intent.getType()" + intent.getType());
        // Any intent with non-null data and the "file" scheme matches, whatever its action or
        // type.
        if ("file".equals(intent.getScheme())) {
            return true;
        }
        return false;
    }

    @Override
    void handle() {
        final Uri uri = getIntent().getData();
        if (new File(uri.getPath()).exists()) {
            attachFiles(uri.getPath());
        } else {
            attachFiles(uri.toString());
        }
    }

    private void attachFiles(String... files) {
        DirectoryRepository repository = Locator.from(context).locate(DirectoryRepository.class);
        ArrayList<MailAttacheEntry> attaches = new ArrayList<MailAttacheEntry>();
        for (String file : files) {
            String path = getCanonicalPath(file);
            if (path != null && !repository.containsName(path)) {
                attaches.add(createFileEntry(path));
            }
        }
        // The builder receives the list even when every path was dropped and it is empty.
        builder.attachments(attaches);
    }

    /**
     * Returns null when the path cannot be resolved, and attachFiles skips that path.
     */
    private static String getCanonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            log.d("HandlerFile cannot resolve path " + path);
            return null;
        }
    }

    /**
     * Mirrors the local entry built from a cursor row: size, name and absolute path come from the
     * file, and the URL from its file URI.
     */
    private MailAttacheEntry createFileEntry(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        String url = uri == null ? "" : uri.toString();
        return new MailAttacheEntryLocalFile(file.length(), file.getName(), file.getAbsolutePath(), url, null);
    }
}
