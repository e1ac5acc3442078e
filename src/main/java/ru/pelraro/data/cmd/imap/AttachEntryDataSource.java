/*
 * Adapts a MailAttacheEntry to a JavaMail DataSource so its bytes can be read for sending, and
 * supports reading only. getInputStream opens the entry's stream with the Context and blocks until
 * it is available. The content type falls back to a generic binary type.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import ru.pelraro.logic.content.MailAttacheEntry;

class AttachEntryDataSource implements DataSource {

    private final Context context;

    private final MailAttacheEntry attachment;

    public AttachEntryDataSource(MailAttacheEntry attachment, Context context) {
        this.attachment = attachment;
        this.context = context;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return attachment.getInputStreamBlocking(context);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new RuntimeException("Only upload is supported");
    }

    @Override
    public String getContentType() {
        String contentType = attachment.getContentType();
        // TextUtils.isEmpty treats null and "" alike, so both fall back to
        // application/octet-stream.
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    @Override
    public String getName() {
        return attachment.getFullName();
    }

}
