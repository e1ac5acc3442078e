/*
 * Handles share intents that carry attachments without subject or text. canHandle accepts a
 * non-null EXTRA_STREAM and records whether it holds one uri or a list. handle then turns each uri
 * into entries and sets them on the builder. vCard streams are queried directly, and other uris go
 * through AttachEntryExtractor. Relative uris, and uris whose path DirectoryRepository reports,
 * are dropped. A SecurityException while reading is kept on the builder as its parsing exception
 * instead of propagating.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryRemote;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

class DefaultAttachHandler extends BaseIntentHandler {
    private static final Log LOG = Log.getLog(DefaultAttachHandler.class);
    /**
     * Set by canHandle and read by handle, so canHandle must run first, as handleIntent ensures.
     */
    private boolean isSingleStream;

    protected DefaultAttachHandler(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    private boolean hasTextExtras(Bundle extras) {
        // Since isTextOnlyMode is false here, any subject or text extra makes canHandle refuse; a
        // subclass returning true skips this check.
        return !isTextOnlyMode() && (extras.containsKey(Intent.EXTRA_SUBJECT) || extras.containsKey(Intent.EXTRA_TEXT));
    }

    private boolean handleStreamList(Intent intent, String mimeType) {
        ArrayList<MailAttacheEntry> entries = new ArrayList<MailAttacheEntry>();
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri uri : uris) {
            addStreamEntry(entries, uri, mimeType);
        }
        // The builder's attachments are replaced only when at least one entry was produced;
        // otherwise any earlier list stays.
        if (!entries.isEmpty()) {
            builder.attachments(entries);
            return true;
        } else {
            return false;
        }
    }

    private boolean handleSingleStream(Bundle extras, String mimeType) {
        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
        if (uri == null) {
            return false;
        }
        ArrayList<MailAttacheEntry> entries = new ArrayList<MailAttacheEntry>();
        addStreamEntry(entries, uri, mimeType);
        if (!entries.isEmpty()) {
            builder.attachments(entries);
            return true;
        } else {
            return false;
        }
    }

    private void addStreamEntry(ArrayList<MailAttacheEntry> entries, Uri uri, String mimeType) {
        DirectoryRepository directoryRepository = Locator.from(context).locate(DirectoryRepository.class);
        // Relative uris, and uris whose path DirectoryRepository reports, are dropped without any
        // entry.
        if (uri.isRelative() || directoryRepository.containsName(uri.getPath())) {
            return;
        }
        if ("text/x-vcard".equals(mimeType)) {
            addVcardEntry(entries, uri);
        } else {
            addExtractedEntry(entries, uri);
        }
    }

    private void addExtractedEntry(ArrayList<MailAttacheEntry> entries, Uri uri) {
        AttachEntryExtractor attachEntryExtractor = createExtractor(context, entries, uri);
        attachEntryExtractor.extract();
    }

    AttachEntryExtractor createExtractor(Context context, ArrayList<MailAttacheEntry> attachments, Uri uri) {
        return new AttachEntryExtractor(context, attachments, uri);
    }

    private void addVcardEntry(ArrayList<MailAttacheEntry> entries, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {

                // A cursor without a row gives no entry; one without a size column gives size 0.
                c.getColumnNames();

                long size = CursorUtils.getSize(c);

                String name = CursorUtils.getDisplayName(uri, c);

                entries.add(new MailAttacheEntryRemote(size, name, uri == null ? "" : uri.toString())); //$NON-NLS-1$
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    boolean canHandle(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        if (hasTextExtras(extras)) {
            return false;
        }
        if (extras.containsKey(Intent.EXTRA_STREAM) && extras.get(Intent.EXTRA_STREAM) != null) {
            // Treated as single when the action is SEND or the stream value is not an ArrayList. A
            // lone Uri under ACTION_VIEW is therefore single, while a list under any action other
            // than SEND_MULTIPLE is refused.
            if (Intent.ACTION_SEND.equals(intent.getAction())
                    || !(extras.get(Intent.EXTRA_STREAM) instanceof ArrayList)) {
                isSingleStream = true;
                return true;
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                isSingleStream = false;
                return true;
            }
        }
        return false;
    }

    @Override
    void handle() {
        String mimeType = getIntent().getType();
        try {
            if (isSingleStream) {
                handleSingleStream(getIntent().getExtras(), mimeType);
            } else {
                handleStreamList(getIntent(), mimeType);
            }
        } catch (SecurityException e) {
            LOG.d(e.getMessage(), e);
            builder.parsingException(e);
        }
    }

    /**
     * Hook for subclasses; false keeps subject and text extras as grounds for refusal.
     */
    protected boolean isTextOnlyMode() {
        return false;
    }
}
