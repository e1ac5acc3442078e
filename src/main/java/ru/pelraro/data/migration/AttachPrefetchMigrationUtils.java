/*
 * Builds a File in the app's external cache directory for an attachment, from the first address
 * parsed from a mailbox string, the first address parsed from a sender string, and an id.
 */
package ru.pelraro.data.migration;

import android.content.Context;

import java.io.File;

import ru.pelraro.logic.content.ExternalStorageUnavailableException;
import ru.pelraro.utils.FixedEnvironment;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public class AttachPrefetchMigrationUtils {
    public static File getCacheFile(final Context context, String fromMailbox, String sender, String id) throws ExternalStorageUnavailableException {
        // Returns null unless the external cache directory exists and the storage state is exactly
        // "mounted".
        if (context.getExternalCacheDir() == null || !"mounted".equals(FixedEnvironment.getExternalStorageState())
                || "mounted_ro".equals(FixedEnvironment.getExternalStorageState())) {
            return null;
        }
        String baseDir = context.getExternalCacheDir().getAbsolutePath();
        String path = buildAttachmentPath(fromMailbox, sender, id);
        return new File(baseDir, path);
    }

    private static String buildAttachmentPath(String fromMailbox, String sender, String id) {
        String from = firstTokenValue(fromMailbox);
        String senderToken = firstTokenValue(sender);
        // For parsed addresses A and S and id "42" this gives "/attachments/A/S/42/", which is
        // resolved against the cache directory.
        return "/" + "attachments" + "/" + from + "/" + senderToken + "/" + id + "/";
    }

    private static String firstTokenValue(String mailFrom) {
        Rfc822Token[] tokens = Rfc822Tokenizer.parse(mailFrom);
        String from = "";
        // Uses only the first parsed token; if nothing can be parsed the segment is "", giving a
        // path such as "/attachments//S/42/".
        if (tokens.length > 0) {
            from = tokens[0].getAddress();
        }
        return from;
    }
}
