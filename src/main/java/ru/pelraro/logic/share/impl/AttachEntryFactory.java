/*
 * Builds attachment entries either from file paths or from intents that carry cloud-attachment
 * extras. Path input gives one local-file entry per path. Each entry is named after its file,
 * unless a collection of existing entries is given; then it takes a default name made unique
 * against that collection by adding an index. Intent input uses the ClipData items when present
 * and otherwise the intent itself. It keeps only intents carrying both the size and name extras,
 * and each one becomes a cloud entry after read permission on its uri is granted to the app's own
 * package.
 */
package ru.pelraro.logic.share.impl;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailAttachEntryCloud;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachEntryFactory")
public class AttachEntryFactory {
    private static final Log LOG = Log.getLog(AttachEntryFactory.class);

    /**
     * No existing collection is passed, so each entry keeps its file's own name.
     */
    public static List<MailAttacheEntry> createFromPaths(Collection<String> strings) {
        return createFromPathsWithDefault(strings, null, null);
    }

    private static MailAttacheEntry createFromClipItem(Context context, ClipData.Item item) {
        Uri uri = item.getUri();
        // Grants the app's own package read access to the uri before the entry refers to it.
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reached from createFromIntentData only after hasCloudExtras has confirmed that the
        // item's intent holds both extras, so size and name come from those extras there.
        long fileSize = item.getIntent() != null ? item.getIntent().getLongExtra("cloud_attach_file_size", 0l) : 100500;
        String attachName = item.getIntent() != null ? item.getIntent().getStringExtra("cloud_attach_file_name") : "stub";
        logCloudAttach(uri, fileSize, attachName);
        return new MailAttachEntryCloud(fileSize, attachName, uri);
    }

    private static MailAttacheEntry createFromIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A missing size extra gives 0, and a missing name gives the literal "stub".
        long fileSize = intent.hasExtra("cloud_attach_file_size") ? intent.getLongExtra("cloud_attach_file_size", 0l) : 0L;
        String attachName = intent.hasExtra("cloud_attach_file_name") ? intent.getStringExtra("cloud_attach_file_name") : "stub";
        logCloudAttach(uri, fileSize, attachName);
        return new MailAttachEntryCloud(fileSize, attachName, uri);
    }

    private static void logCloudAttach(Uri uri, long fileSize, String attachName) {
        LOG.d("cloud uri : " + uri);
        LOG.d("cloud fileSize : " + fileSize);
        LOG.d("cloud attachName : " + attachName);
    }

    @SuppressLint("NewApi")
    public static List<MailAttacheEntry> createFromIntentData(Context context, Intent intent) {
        List<MailAttacheEntry> result = new ArrayList<>();
        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();

            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (hasCloudExtras(item)) {
                    result.add(createFromClipItem(context, item));
                }
            }
        } else if (hasCloudExtrasIntent(intent)) {
            result.add(createFromIntent(context, intent));
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static boolean hasCloudExtras(ClipData.Item item) {
        return hasCloudExtrasIntent(item.getIntent());
    }

    private static boolean hasCloudExtrasIntent(Intent intent) {
        return intent != null && intent.hasExtra("cloud_attach_file_size") && intent.hasExtra("cloud_attach_file_name");
    }

    /**
     * Each path gets a name derived from "photo.jpg", whatever the file is called.
     */
    public static List<MailAttacheEntry> createFromPathsWithNames(Collection<String> strings, Collection<MailAttacheEntry> exist) {
        return createFromPathsWithDefault(strings, exist, "photo.jpg");
    }

    /**
     * defaultName is used only when exist is non-null. Entries are created even for paths that
     * don't exist, and then File.length gives 0.
     */
    public static List<MailAttacheEntry> createFromPathsWithDefault(Collection<String> strings, Collection<MailAttacheEntry> exist, String defaultName) {
        List<MailAttacheEntry> attachments = new ArrayList<>();
        for (String fileName : strings) {
            File file = new File(fileName);
            attachments.add(createLocalEntry(file, exist != null ? uniqueName(exist, defaultName) : file.getName()));
        }
        return attachments;
    }

    /**
     * Tries defaultName first, then addIndexToName(defaultName, 1), 2 and so on, always indexing
     * the base name, until no entry in exist has that full name. If exist already holds
     * "photo.jpg" and its index-1 form, the index-2 form is returned. Uniqueness is checked only
     * against exist, not against names chosen earlier in the same call.
     */
    private static String uniqueName(Collection<MailAttacheEntry> exist, String defaultName) {
        String attachName = defaultName;
        int i = 1;
        while (nameExists(exist, attachName)) {
            attachName = AttachmentHelper.addIndexToName(defaultName, i);
            i++;
        }
        return attachName;
    }

    /**
     * Linear scan with exact, case-sensitive equals on getFullName.
     */
    private static boolean nameExists(Collection<MailAttacheEntry> exist, String attachName) {
        for (AttachInformation entry : exist) {
            if (entry.getFullName().equals(attachName)) {
                return true;
            }
        }
        return false;
    }

    private static MailAttacheEntry createLocalEntry(File file, String attachName) {
        Uri newUri = Uri.fromFile(file);
        return new MailAttacheEntryLocalFile(file.length(), attachName, file.getAbsolutePath(), newUri == null ? "" : newUri.toString(), null); //$NON-NLS-1$
    }
}
