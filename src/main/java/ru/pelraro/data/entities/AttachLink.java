/*
 * Describes a link attachment of a mail message, holding a file id, name, size, optional preview
 * image and download link. It is stored through ORMLite and passed as a Parcelable. The parcel
 * constructor reads values in the same order writeToParcel writes them, and the parent
 * MailMessageContent is carried along only while mParcelParent is true. Identity for equals and
 * hashCode is the download link. updateAttachLink refreshes an instance from a newer one, and copy
 * duplicates every stored value except the parent.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachStatus;
import ru.pelraro.logic.content.AttachUriBuilder;
import ru.pelraro.logic.content.PrefetchableAttach;
import ru.pelraro.logic.content.UploadType;

/**
 * The table name here repeats TABLE_NAME's value as a literal; the two must stay equal for queries
 * built from the constant to reach this table.
 */
@DatabaseTable(tableName = "mais_attachlinks")
public class AttachLink implements Parcelable, BaseColumns, Copyable<AttachLink>, RawId<Integer>, AttachInformation, AttachStatus, PrefetchableAttach {
    public static final String TABLE_NAME = "mais_attachlinks";
    public static final String COL_FILE_ID = "file_id";
    public static final String COL_NAME = "name";
    public static final String COL_CONTENT_TYPE = "content_type";
    public static final String COL_STATIC_FILE = "static_file";
    public static final String COL_SIZE = "size";
    public static final String COL_DUEDATE = "duedate";
    public static final String COL_DOWNLOAD_LINK = "download_link";
    /**
     * Name of the database index on the message column, so the links of one message can be looked
     * up through the index.
     */
    public static final String MESSAGE_ID_INDEX = "attach_link_message_id_index";
    public static final String COL_NAME_MESSAGE_ID = "messageContent_id";
    private static final long serialVersionUID = 5546992866852360768L;

    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mId;

    @DatabaseField(columnName = COL_FILE_ID)
    private Long mFileId;

    @DatabaseField(columnName = COL_NAME)
    private String mName;

    @DatabaseField(columnName = COL_CONTENT_TYPE)
    private String mContentType;

    /**
     * Preview image address; a non-null value is what makes hasThumbnail and needShowThumbnail
     * return true.
     */
    @DatabaseField(columnName = COL_STATIC_FILE)
    private String mStaticFile;

    @DatabaseField(columnName = COL_SIZE)
    private Long mSize;

    @DatabaseField(columnName = COL_DUEDATE)
    private String mDueDate;

    @DatabaseField(columnName = COL_DOWNLOAD_LINK)
    private String mDownloadLink;

    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    @DatabaseField(columnName = COL_NAME_MESSAGE_ID, foreign = true, indexName = MESSAGE_ID_INDEX)
    private MailMessageContent mMessageContent;

    /**
     * Not a database column, so rows loaded from the table start with true; it decides whether the
     * parent message goes into the parcel.
     */
    private boolean mParcelParent = true;

    public AttachLink() {
    }

    /**
     * Here mTimesRequested is read before mTimesDownloaded, the reverse of the field declarations,
     * matching writeToParcel. When a non-null parent is read, this link appends itself to the
     * parent's link list so the pair is joined again.
     */
    AttachLink(Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mFileId = (Long) in.readValue(Long.class.getClassLoader());
        mName = in.readString();
        mContentType = in.readString();
        mStaticFile = in.readString();
        mSize = (Long) in.readValue(Long.class.getClassLoader());
        mDueDate = in.readString();
        mDownloadLink = in.readString();
        mPrefetchPath = in.readString();
        mParcelParent = in.readByte() != 0;
        mTimesRequested = in.readInt();
        mTimesDownloaded = in.readInt();
        if (mParcelParent) {
            mMessageContent = in.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                mMessageContent.getAttachLinksList().add(this);
            }
        }
    }

    public static final Creator<AttachLink> CREATOR = new Creator<AttachLink>() {
        @Override
        public AttachLink createFromParcel(Parcel in) {
            return new AttachLink(in);
        }

        @Override
        public AttachLink[] newArray(int size) {
            return new AttachLink[size];
        }
    };

    /**
     * Content type, due date and parent stay null; set them with their setters.
     */
    public AttachLink(Long fileId, String name, Long size, String staticFile, String downloadLink) {
        mFileId = fileId;
        mName = name;
        mSize = size;
        mStaticFile = staticFile;
        mDownloadLink = downloadLink;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        mId = generatedId;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSize(Long size) {
        mSize = size;
    }

    /**
     * Same value as getStaticFile; null when there is no preview.
     */
    public String getThumbnailUrl() {
        return mStaticFile;
    }

    public boolean needShowThumbnail() {
        return mStaticFile != null;
    }

    /**
     * Copies file id, size, preview and download link from the given link; name, content type, due
     * date, counters and parent keep their current values. Because setPreview takes primitive
     * longs, a null file id or size in the source throws NullPointerException on unboxing.
     */
    public void updateAttachLink(AttachLink attachLink) {
        setPreview(attachLink.getFileId(), attachLink.getSize(), attachLink.getStaticFile(), attachLink.getDownloadLink());
    }

    private void setPreview(long fileId, long size, String staticFile, String downloadLink) {
        mFileId = fileId;
        mSize = size;
        mStaticFile = staticFile;
        mDownloadLink = downloadLink;
    }

    /**
     * Equality rests on the download link alone; two links with null download links are equal. A
     * changed link changes the hash, so setDownloadLink must not be called while the instance sits
     * in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof AttachLink)) {
            return false;
        }
        AttachLink that = (AttachLink) o;
        if (this.getUri() != null ? !this.getUri().equals(that.getUri()) : that.getUri() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same download link gives the same hash, and null hashes to 0.
        return this.getUri() != null ? this.getUri().hashCode() : 0;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    /**
     * The prefetch path, the counters and the parent are left out of the text.
     */
    @Override
    public String toString() {
        return "AttachLink{" +
                "mFileId=" + mFileId +
                ", mName='" + mName + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mStaticFile='" + mStaticFile + '\'' +
                ", mSize=" + mSize +
                ", mDueDate='" + mDueDate + '\'' +
                ", mDownloadLink='" + mDownloadLink + '\'' +
                ", mId=" + mId +
                '}';
    }

    /**
     * Requires a parent; after trimForSerialization or copy, mMessageContent is null and this
     * throws NullPointerException.
     */
    public String getMailId() {
        return mMessageContent.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    /**
     * Unboxes mSize, so a link built without a size throws NullPointerException here; getSize
     * returns the raw Long instead.
     */
    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    @Override
    public long getContentLength() {
        return mSize;
    }

    public String getDueDate() {
        return mDueDate;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public boolean hasThumbnail() {
        return needShowThumbnail();
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    @Override
    public void trimForSerialization() {
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    /**
     * Dispatches to the visitor's link case, so the visitor chooses the URI form by attachment
     * type.
     */
    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return visitor.visitLink(this);
    }

    public Long getFileId() {
        return mFileId;
    }

    public Long getSize() {
        return mSize;
    }

    public String getStaticFile() {
        return mStaticFile;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setFileId(Long fileId) {
        mFileId = fileId;
    }

    public void setStaticFile(String staticFile) {
        mStaticFile = staticFile;
    }

    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
    }

    @Override
    public String getIdColumn() {
        return _ID;
    }

    @Override
    public boolean isUnstableData() {
        return false;
    }

    @Override
    public int getTimesRequested() {
        return mTimesRequested;
    }

    public void incrementRequested() {
        ++mTimesRequested;
    }

    @Override
    public int getTimesDownloaded() {
        return mTimesDownloaded;
    }

    public void incrementDownloaded() {
        ++mTimesDownloaded;
    }

    public void setPrefetchPath(String pathToPrefetch) {
        mPrefetchPath = pathToPrefetch;
    }

    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    /**
     * Leaves the parent null and mParcelParent at its default true; set the parent with
     * setMessageContent when it is needed.
     */
    @Override
    public AttachLink copy() {
        AttachLink copy = new AttachLink();
        copy.mId = mId;
        copy.mName = mName;
        copy.mSize = mSize;
        copy.mContentType = mContentType;
        copy.mStaticFile = mStaticFile;
        copy.mFileId = mFileId;
        copy.mDownloadLink = mDownloadLink;
        copy.mDueDate = mDueDate;
        copy.mPrefetchPath = mPrefetchPath;
        copy.mTimesDownloaded = mTimesDownloaded;
        copy.mTimesRequested = mTimesRequested;
        return copy;
    }

    public void setParcelParent(boolean parcelParent) {
        mParcelParent = parcelParent;
    }

    public boolean isParcelParent() {
        return mParcelParent;
    }

    /**
     * The field order mirrors the parcel constructor, and changing one side alone shifts every
     * later read. When mParcelParent is true, the parent is first given this link through
     * setSkipAttachParcel and then written. A null parent is written as null, which the reader
     * skips without re-linking.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeValue(mFileId);
        dest.writeString(mName);
        dest.writeString(mContentType);
        dest.writeString(mStaticFile);
        dest.writeValue(mSize);
        dest.writeString(mDueDate);
        dest.writeString(mDownloadLink);
        dest.writeString(mPrefetchPath);
        dest.writeByte((byte) (mParcelParent ? 1 : 0));
        dest.writeInt(mTimesRequested);
        dest.writeInt(mTimesDownloaded);

        if (mParcelParent) {
            if (mMessageContent != null) {
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(mMessageContent, 0);
        }
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }
}
