package ru.pelraro.logic.share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Gives other applications content URIs for the mail client's files (attachments, photos to send).
 * Registered in the manifest under the authority "<package>.fileprovider" with the paths of
 * res/xml/mail_file_provider_paths.xml.
 */
public class MailFileProvider extends FileProvider {

    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
    }
}
