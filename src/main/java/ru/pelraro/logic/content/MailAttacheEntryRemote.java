/*
 * An attachment read through the ContentResolver from its URI string. It has no content id, and
 * only image extensions report a thumbnail. Over a Parcel it carries just the base fields, so it
 * adds nothing to the base read and write order.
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

public class MailAttacheEntryRemote extends MailAttacheEntry {

    private static final long serialVersionUID = -4843507587919719715L;

    public static final Creator<MailAttacheEntryRemote> CREATOR = new Creator<MailAttacheEntryRemote>() {
        @Override
        public MailAttacheEntryRemote createFromParcel(Parcel source) {
            return new MailAttacheEntryRemote(source);
        }

        @Override
        public MailAttacheEntryRemote[] newArray(int size) {
            return new MailAttacheEntryRemote[size];
        }
    };

    /**
     * Through the base constructor, the URI string also becomes the file path used by equals.
     */
    public MailAttacheEntryRemote(long size, String displayName, String uri) {
        super(size, displayName, uri);
    }

    public MailAttacheEntryRemote(AttachPersistInfo persistInfo) {
        super(persistInfo);
    }

    private MailAttacheEntryRemote(Parcel in) {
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

    /**
     * Unlike the local-file entry, video extensions do not count here.
     */
    @Override
    public boolean hasThumbnail() {
        String ext = FileUtils.getFileExtension(this.getFullName());
        if (ext != null) {
            return MimetypeFactory.isImageMime(ext.toLowerCase());
        }
        return false;
    }

    /**
     * Returns null when the resolver cannot open the URI, so callers must check for null.
     */
    @Override
    public InputStream getInputStreamBlocking(Context cnt) {
        InputStream is = null;
        try {
            is = cnt.getContentResolver().openInputStream(Uri.parse(getUri()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.REMOTE;
    }

    @Override
    public String getType() {
        return TYPE_ATTACH;
    }

}
