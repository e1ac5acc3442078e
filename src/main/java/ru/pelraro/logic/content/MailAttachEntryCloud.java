/*
 * Represents an attachment held only as a content uri string, with size and display name kept by
 * the base class. It reports itself as a non-local cloud source with no content id, and reads its
 * bytes on demand through the content resolver. The Parcel and persisted-info constructors restore
 * the same base fields.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.filemanager.models.MimetypeFactory;
import ru.pelraro.utils.FileUtils;

/**
 * A file chosen in the cloud app; its content uri is read through the content resolver, with the
 * read permission the cloud app granted.
 */
public class MailAttachEntryCloud extends MailAttacheEntry {

    private static final long serialVersionUID = -6047352815392287721L;

    public static final Creator<MailAttachEntryCloud> CREATOR = new Creator<MailAttachEntryCloud>() {
        @Override
        public MailAttachEntryCloud createFromParcel(Parcel source) {
            return new MailAttachEntryCloud(source);
        }

        @Override
        public MailAttachEntryCloud[] newArray(int size) {
            return new MailAttachEntryCloud[size];
        }
    };

    public MailAttachEntryCloud(long size, String displayName, Uri uri) {
        // The uri is kept as its string form, which getInputStreamBlocking parses back; a null uri
        // throws here.
        super(size, displayName, uri.toString());
    }

    public MailAttachEntryCloud(AttachPersistInfo persistInfo) {
        super(persistInfo);
    }

    private MailAttachEntryCloud(Parcel in) {
        // This class adds no fields, so the base fields are all the parcel holds.
        super(in);
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public String getCid() {
        return null;
    }

    @Override
    public boolean hasThumbnail() {
        String ext = FileUtils.getFileExtension(this.getFullName());
        // A name without an extension (null) has no thumbnail; the extension is lowercased first,
        // so PNG and png count alike.
        if (ext != null) {
            return MimetypeFactory.isImageMime(ext.toLowerCase());
        }
        return false;
    }

    @Override
    public InputStream getInputStreamBlocking(Context cnt) {
        InputStream is = null;
        try {
            is = cnt.getContentResolver().openInputStream(Uri.parse(getUri()));
        } catch (FileNotFoundException e) {
            // A missing file is printed and null is returned, so callers must handle a null
            // stream.
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.CLOUD;
    }

    @Override
    public String getType() {
        return TYPE_ATTACH;
    }
}
