/*
 * Describes a cloud-stock file attached to a mail message. It is stored as a table row through
 * ORMLite annotations and passed between Android components as a Parcelable. The database fields,
 * the parcel constructor and writeToParcel cover the same values, and the constructor must read
 * them in exactly the order writeToParcel writes them. The parent MailMessageContent goes into the
 * parcel only while mParcelParent is true. Identity for equals, hashCode and getId is the file id,
 * and copy duplicates every stored value except the parent link.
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

@DatabaseTable(tableName = AttachCloudStock.TABLE_NAME)
public class AttachCloudStock implements Parcelable, BaseColumns, Copyable<AttachCloudStock>, Identifier<String>, RawId<Integer>, AttachInformation, AttachStatus, PrefetchableAttach {
    public static final String TABLE_NAME = "mails_cloud_stock_attachments";
    public static final String COL_NAME_MESSAGE_CONTENT = "messageContent";
    public static final String COL_NAME_FILE_ID = "file_id";
    public static final String COL_NAME_FILE_NAME = "file_name";
    public static final String COL_NAME_BUNDLE_ID = "bundle_id";
    public static final String COL_NAME_EXACT_SIZE = "size";
    public static final String COL_NAME_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_DOWNLOAD_LINK = "download_link";
    private static final long serialVersionUID = 2511596458238194212L;

    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mId;

    /**
     * Together with the message-content column this forms a unique pair: the same file id may
     * appear under different messages, but only once per message.
     */
    @DatabaseField(columnName = COL_NAME_FILE_ID, uniqueCombo = true)
    private String mFileId;

    @DatabaseField(columnName = COL_NAME_BUNDLE_ID)
    private String mBundleId;

    @DatabaseField(columnName = COL_NAME_FILE_NAME)
    private String mName;

    @DatabaseField(columnName = COL_NAME_CONTENT_TYPE)
    private String mContentType;

    @DatabaseField(columnName = COL_NAME_EXACT_SIZE)
    private Long mSize;

    @DatabaseField(columnName = COL_NAME_DOWNLOAD_LINK)
    private String mDownloadLink;

    /**
     * The prefetch path and the two counters below are stored with the row; each counter starts at
     * 0 and grows by one per incrementDownloaded or incrementRequested call.
     */
    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true, uniqueCombo = true)
    private MailMessageContent mMessageContent;

    /**
     * Not a database column, so a row loaded from the table starts with true; it decides whether
     * writeToParcel also writes the parent message and whether the constructor reads it back.
     */
    private boolean mParcelParent = true;

    public AttachCloudStock() {}

    /**
     * Any reordering or extra field on one side only shifts every later read. The boolean byte
     * tells whether a parent parcelable follows, and when a non-null parent is read, this
     * attachment appends itself to the parent's cloud-stock list.
     */
    AttachCloudStock(Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mFileId = in.readString();
        mBundleId = in.readString();
        mName = in.readString();
        mContentType = in.readString();
        mSize = (Long) in.readValue(Long.class.getClassLoader());
        mDownloadLink = in.readString();
        mPrefetchPath = in.readString();
        mParcelParent = in.readByte() != 0;
        mTimesDownloaded = in.readInt();
        mTimesRequested = in.readInt();
        if (mParcelParent) {
            mMessageContent = in.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                mMessageContent.getAttachmentsCloudStock().add(this);
            }
        }
    }

    /**
     * Leaves file id, bundle id and generated id null; the primitive size is boxed into mSize.
     */
    public AttachCloudStock(String name, String contentType, long size, String downloadLink,
            MailMessageContent messageContent) {
        mName = name;
        mContentType = contentType;
        mSize = size;
        mDownloadLink = downloadLink;
        mMessageContent = messageContent;
    }

    public static final Creator<AttachCloudStock> CREATOR = new Creator<AttachCloudStock>() {
        @Override
        public AttachCloudStock createFromParcel(Parcel in) {
            return new AttachCloudStock(in);
        }

        @Override
        public AttachCloudStock[] newArray(int size) {
            return new AttachCloudStock[size];
        }
    };

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String bundleId) {
        mBundleId = bundleId;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    /**
     * Requires a parent: after trimForSerialization or copy, mMessageContent is null and this call
     * throws NullPointerException.
     */
    public String getMailId() {
        return mMessageContent.getId();
    }

    @Override
    public String getFullName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Unboxes mSize, so it throws NullPointerException when no size was set, as after the
     * no-argument constructor without setSize.
     */
    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    @Override
    public long getContentLength() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Drops only the parent reference; the attachment's own fields stay as they are.
     */
    @Override
    public void trimForSerialization() {
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    @Override
    public boolean hasThumbnail() {
        return false;
    }

    /**
     * Dispatches to the visitor's cloud-stock case, so the visitor chooses the URI form by
     * attachment type.
     */
    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return visitor.visitCloudStock(this);
    }

    /**
     * Leaves mMessageContent null and mParcelParent at its default true; callers that need the
     * parent must set it with setMessageContent.
     */
    @Override
    public AttachCloudStock copy() {
        AttachCloudStock copy = new AttachCloudStock();
        copy.mId = mId;
        copy.mFileId = mFileId;
        copy.mBundleId = mBundleId;
        copy.mName = mName;
        copy.mContentType = mContentType;
        copy.mSize = mSize;
        copy.mDownloadLink = mDownloadLink;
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

    public void incrementDownloaded() {
        mTimesDownloaded++;
    }

    @Override
    public int getTimesDownloaded() {
        return mTimesDownloaded;
    }

    public void incrementRequested() {
        mTimesRequested++;
    }

    @Override
    public int getTimesRequested() {
        return mTimesRequested;
    }

    public void setPrefetchPath(String pathToPrefetch) {
        mPrefetchPath = pathToPrefetch;
    }

    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    /**
     * After the counters, the parent is written only when mParcelParent is true; before that the
     * parent is handed this attachment through setSkipAttachParcel. A null parent is written as
     * null, and the reader then gets null and skips re-linking.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mFileId);
        dest.writeString(mBundleId);
        dest.writeString(mName);
        dest.writeString(mContentType);
        dest.writeValue(mSize);
        dest.writeString(mDownloadLink);
        dest.writeString(mPrefetchPath);
        dest.writeByte((byte) (mParcelParent ? 1 : 0));
        dest.writeInt(mTimesDownloaded);
        dest.writeInt(mTimesRequested);

        if (mParcelParent) {
            if (mMessageContent != null) {
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(mMessageContent, 0);
        }
    }

    /**
     * Equality rests on the file id alone, so two instances with null file ids are equal, and
     * instances with the same file id under different messages are equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AttachCloudStock)) {
            return false;
        }
        AttachCloudStock other = (AttachCloudStock) obj;
        if (mFileId != null ? !mFileId.equals(other.mFileId) : other.mFileId != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same file id gives the same hash, and a null id hashes to 0.
        return mFileId != null ? mFileId.hashCode() : 0;
    }

    /**
     * The string identifier is the file id, not the generated row id returned by getGeneratedId.
     */
    @Override
    public String getId() {
        return mFileId;
    }

    @Override
    public void setId(String id) {
        mFileId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIdColumn() {
        return _ID;
    }

    @Override
    public boolean isUnstableData() {
        return false;
    }
}
