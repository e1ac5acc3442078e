/*
 * Builds send and view intents for an attachment with a fixed MIME type, which defaults to any
 * type. File arguments are first turned into content URIs through MailFileProvider.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

import ru.pelraro.logic.share.MailFileProvider;

public class AttachIntent {
    private final String mimeType;
    private final Context context;

    public AttachIntent(Context context) {
        this(context, "*/*");
    }

    public AttachIntent(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    public Intent createSendIntent(@NonNull File file) {
        return createSendIntent(MailFileProvider.getUri(context, file));
    }

    public Intent createSendIntent(@NonNull Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimeType);
        return intent;
    }

    public Intent createViewIntent(@NonNull File file) {
        return createViewIntent(MailFileProvider.getUri(context, file));
    }

    public Intent createViewIntent(@NonNull Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The view intent grants the receiving app read access to the URI and adds the
        // persistable-grant flag; the send intent sets no grant flags.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

}
