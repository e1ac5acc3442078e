/*
 * Models one mail attachment by its size, display name, URI and file path, and leaves to
 * subclasses where its bytes come from (getInputStreamBlocking) and which kind it is
 * (getSourceType). SourceType turns a stored AttachPersistInfo back into the matching subclass:
 * the chosen constant calls the subclass constructor, which calls the persist-info constructor
 * here. Entries cross Parcels with the base fields written first and subclass fields appended
 * after them, so the write order and the read order must match. Equality and hashing depend on the
 * file path alone.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import ru.pelraro.data.entities.AttachPersistInfo;

public abstract class MailAttacheEntry implements Parcelable, Serializable, AttachInformation {

    public static final String TYPE_ATTACH = "attach";
    public static final String TYPE_FORWARD = "forward";

    /**
     * Each constant builds its own subclass from persisted info, so a new source kind needs a
     * constant and a matching persist-info constructor.
     */
    public enum SourceType {
        CLOUD {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttachEntryCloud(persistInfo);
            }
        },
        LOCAL {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryLocalFile(persistInfo);
            }
        },
        REMOTE {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryRemote(persistInfo);
            }
        },
        VIRTUAL {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryVirtual(persistInfo);
            }
        };

        public abstract MailAttacheEntry createEntry(AttachPersistInfo persistInfo);
    }

    private static final long serialVersionUID = 7882702261890390597L;
    /**
     * Both getFileSizeInBytes and getContentLength return this value.
     */
    private final long mSize;
    private final String mUri;
    private final String mDisplayName;
    private final String mFilePath;

    /**
     * Set after construction. Like mFileId, mId, the scale fields and the upload type, it is not
     * written to a Parcel, so an entry rebuilt from a Parcel has these at their defaults.
     */
    private String mPartId;

    private String mFileId;
    private String mId;
    /**
     * Stays 1, and mScaledSize stays 0, unless the persist-info constructor or the scaled
     * constructor sets them.
     */
    private int mScaleFactor = 1;
    private long mScaledSize;
    private UploadType mUploadType = UploadType.DEFAULT;


    /**
     * The URI string is stored as the file path as well, so equals and hashCode compare these
     * entries by their URI.
     */
    public MailAttacheEntry(long size, String displayName, String uri) {
        this.mSize = size;
        this.mDisplayName = displayName;
        this.mUri = uri;
        this.mFilePath = uri;
    }

    public MailAttacheEntry(long size, String displayName, String filePath, String uri) {
        this.mSize = size;
        this.mDisplayName = displayName;
        this.mFilePath = filePath;
        this.mUri = uri;
    }

    /**
     * Reads in the order writeToParcel writes: the size, then for each of the URI, display name
     * and file path, a byte where 1 means a string follows and anything else gives null.
     */
    public MailAttacheEntry(Parcel in) {
        this.mSize = in.readLong();
        if(in.readByte() == 1) {
            mUri = in.readString();
        }else {
            mUri = null;
        }
        if(in.readByte() == 1) {
            mDisplayName = in.readString();
        }else{
            mDisplayName = null;
        }

        if(in.readByte() == 1) {
            mFilePath = in.readString();
        }else {
            mFilePath = null;
        }

    }

    /**
     * Restores the part id, file id and scale fields along with the core fields. mId and the
     * upload type keep their defaults.
     */
    public MailAttacheEntry(AttachPersistInfo persistInfo) {
        this.mSize = persistInfo.getSize();
        this.mUri = persistInfo.getUri();
        this.mDisplayName = persistInfo.getFullName();
        this.mFilePath = persistInfo.getFilePath();
        this.mPartId = persistInfo.getPartId();
        this.mFileId = persistInfo.getFileId();
        this.mScaledSize = persistInfo.getScaledSize();
        this.mScaleFactor = persistInfo.getScaleFactor();
    }

    /**
     * Uses the four-argument constructor first, then replaces the default scale values.
     */
    public MailAttacheEntry(long size, String displayName, String filePath, String uri, long scaledSize, int factor) {
        this(size, displayName, filePath, uri);
        this.mScaledSize = scaledSize;
        this.mScaleFactor = factor;
    }


    public abstract boolean isLocal();

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public String getPartId() {
        return mPartId;
    }

    public void setPartId(String partId) {
        this.mPartId = partId;
    }

    public abstract String getCid();

    public String getFilePath() {
        return mFilePath;
    }

    public long getSize() {
        return mSize;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public abstract InputStream getInputStreamBlocking(Context cnt) throws IOException;

    public abstract MailAttacheEntry.SourceType getSourceType();

    public int getScaleFactor() {
        return mScaleFactor;
    }


    public long getScaledSize() {
        return mScaledSize;
    }

    @Override
    public UploadType getUploadType() {
        return mUploadType;
    }

    public void setUploadType(UploadType type) {
        mUploadType = type;
    }


    /**
     * Any two entries with equal file paths are equal, even if their subclass, size or URI differ,
     * and two null paths also match. For example, a local entry and a remote entry built from the
     * same URI string are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MailAttacheEntry)) return false;

        MailAttacheEntry that = (MailAttacheEntry) o;

        if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null) return false;

        return true;
    }

    /**
     * Hashes only the file path, which keeps it consistent with equals; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        return getFilePath() != null ? getFilePath().hashCode() : 0;
    }

    @Override
    public long getFileSizeInBytes ()
    {
        return mSize;
    }

    @Override
    public long getContentLength ()
    {
        return mSize;
    }

    @Override
    public void trimForSerialization() {
        //empty
    }

    @Override
    public boolean isUnstableData() {
        return false;
    }

    /**
     * Takes the text after the last dot of the display name and looks up its MIME type.
     * "report.pdf" gives ext "pdf". A name with no dot, or with its only dot at index 0 such as
     * ".profile", leaves ext null, and "name." gives an empty ext; all of these return null. The
     * display name must be non-null.
     */
    @Override
    public String getContentType ()
    {

        String content_type = null;
        String ext = null;
        int i = mDisplayName.lastIndexOf('.');
        if (i > 0) {
            ext = mDisplayName.substring(i + 1);
        }
        if (!TextUtils.isEmpty(ext)) {
            content_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return content_type;

    }

    /**
     * Double dispatch: the visitor picks its URI-building logic for the mail-attachment case.
     */
    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return visitor.visitMailAttache(this);
    }

    @Override
    public String getFullName ()
    {
        return mDisplayName;
    }

    public abstract String getType();

    @Override
    public String getUri ()
    {
        return mUri;
    }

    @Override
    public String toString() {
        return "MailAttacheEntry{" +
                "mSize=" + mSize +
                ", mUri='" + mUri + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mPartId='" + mPartId + '\'' +
                ", mFileId='" + mFileId + '\'' +
                ", mId='" + mId + '\'' +
                '}';
    }

    //--------------
    //PARCELABLE IMPL
    //---------------
    @Override
    public int describeContents() {
        return 0;
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Each nullable string is preceded by a presence byte (1 or 0) so the Parcel constructor knows
     * whether to read a string. Subclasses call this first and then append their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSize);
        dest.writeByte((byte) (mUri != null ? 1 : 0));
        if (mUri != null) {
            dest.writeString(mUri);
        }

        dest.writeByte((byte) (mDisplayName != null ? 1 : 0));
        if (mDisplayName != null) {
            dest.writeString(mDisplayName);
        }

        dest.writeByte((byte) (mFilePath != null ? 1 : 0));
        if(mFilePath != null) {
            dest.writeString(mFilePath);
        }

    }

}
