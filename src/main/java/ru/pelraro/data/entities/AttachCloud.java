/*
 * Stores one cloud-hosted file linked from a mail as a row in mails_cloud_attachments, and passes
 * it between components as a Parcelable. The static part of its download link is its identity in
 * getUri, equals and hashCode. getReferer combines that link with a configurable host to make a
 * referer URL. Parcelling works like the regular attachment: the parent message content can be
 * written after being told to skip this item, and on reading the item adds itself to the content's
 * cloud attachment list. The size is a nullable Long, and the size getters unbox it.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.my.mail.R;

import java.io.UnsupportedEncodingException;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachStatus;
import ru.pelraro.logic.content.AttachUriBuilder;
import ru.pelraro.logic.content.PrefetchableAttach;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.FacebookAge;
import ru.pelraro.util.connection_class.ConnectionClassManagerWrapper;

@SuppressWarnings("PointlessBooleanExpression")
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud implements Parcelable, BaseColumns, Copyable<AttachCloud>, Identifier<String>, AttachInformation, RawId<Integer>, AttachStatus, PrefetchableAttach {

    private static final long serialVersionUID = 1519536435733540367L;

    public static final String TABLE_NAME = "mails_cloud_attachments";

    public static final String MESSAGE_CONTENT_INDEX = "attach_cloud_message_content_index";
    public static final String COL_NAME_MESSAGE_CONTENT = "messageContent";
    public static final String COL_NAME_FILE_NAME = "file_name";
    public static final String COL_NAME_EXACT_SIZE = "size";
    public static final String COL_NAME_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_DOWNLOAD_LINK = "download_link";

    /**
     * Generated key, kept in the BaseColumns._ID column. getIdColumn reports that column.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private Integer mId;

    /**
     * Cloud file id, kept in a column named "id" and returned by getId.
     */
    @DatabaseField(columnName = "id")
    private String mFileId;

    @DatabaseField(columnName = COL_NAME_FILE_NAME)
    private String mName;

    @DatabaseField(columnName = COL_NAME_CONTENT_TYPE)
    private String mContentType;

    /**
     * Boxed, so it stays null when created by the no-argument constructor or by ORMLite with a
     * null column. getFileSizeInBytes and getContentLength unbox it and throw NullPointerException
     * in that case.
     */
    @DatabaseField(columnName = COL_NAME_EXACT_SIZE)
    private Long mSize;

    @DatabaseField(columnName = COL_NAME_DOWNLOAD_LINK)
    private String mStaticPartDownloadLink;

    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true, indexName = MESSAGE_CONTENT_INDEX)
    private MailMessageContent mMessageContent;

    /**
     * Transient and not a database field, so it is not stored, not parcelled and not copied. It
     * must be set again after any of those.
     */
    private transient String mDispatcherUrl;

    /**
     * Not a database column. It decides whether the parcel includes the parent message content.
     */
    private boolean mParcelParent = true;

    public AttachCloud() {
    }

    /**
     * Sets the parent directly, so the mail id and parcelling with the parent work right away. The
     * generated id and the file id stay unset.
     */
    public AttachCloud(String name, String contentType, long size, String staticPartDownloadLink, MailMessageContent content) {
        mName = name;
        mContentType = contentType;
        mSize = size;
        mStaticPartDownloadLink = staticPartDownloadLink;
        mMessageContent = content;
    }

    /**
     * Uses instanceof, so a subclass instance can equal an AttachCloud. Two null download links
     * count as equal, and hashCode gives 0 for them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttachCloud)) {
            return false;
        }

        AttachCloud that = (AttachCloud) o;

        if (getUri() != null ? !getUri().equals(that.getUri()) : that.getUri() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getUri() != null ? getUri().hashCode() : 0;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    public void setDownloadLink(String staticPartDownloadLink) {
        mStaticPartDownloadLink = staticPartDownloadLink;
    }

    public String getDispatcherUrl() {
        return mDispatcherUrl;
    }

    public void setDispatcherUrl(String dispatcherUrl) {
        mDispatcherUrl = dispatcherUrl;
    }

    /**
     * Builds a URL from the cloud_referer host preference with a "public" segment and query
     * parameters for device year class and connection quality. The stored link is then added as an
     * already-encoded path; for example, the link "abc/def" gives the path /public/abc/def.
     */
    public String getReferer(Context context) {
        PreferenceHostProvider hostProvider = getHostProvider(context);
        Uri.Builder referer = hostProvider.getUrlBuilder();
        referer.appendPath("public");
        referer.appendQueryParameter("device_year", String.valueOf(FacebookAge.getCachedYearClass()));
        referer.appendQueryParameter("connection_class", ConnectionClassManagerWrapper.getQuality().name());
        referer.appendEncodedPath(getStaticPartDownloadLink());
        return referer.toString();
    }

    @NonNull
    private static PreferenceHostProvider getHostProvider(Context context) {
        return new PreferenceHostProvider(context,
                "cloud_referer",
                R.string.cloud_referer_default_scheme,
                R.string.cloud_referer_default_host);
    }

    /**
     * Throws NullPointerException once trimForSerialization has cleared the parent, or when no
     * parent was set.
     */
    public String getMailId() {
        return mMessageContent.getId();
    }

    @Override
    public String getFullName() {
        return mName;
    }

    /**
     * Both this and getContentLength return the same stored size, because a cloud file has only
     * one length.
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

    /**
     * May return null when no download link was set. equals and hashCode handle that case.
     */
    @Override
    public String getUri() {
        return mStaticPartDownloadLink;
    }

    @Override
    public boolean hasThumbnail() {
        return false;
    }

    @Override
    public void trimForSerialization() {
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    @Override
    public String getIdColumn() {
        return BaseColumns._ID;
    }

    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return visitor.visitCloud(this);
    }

    @Override
    public boolean isUnstableData() {
        return false;
    }

    public String getDownloadLink() {
        return mStaticPartDownloadLink;
    }

    public String getStaticPartDownloadLink() {
        return mStaticPartDownloadLink;
    }

    public Long getSize() {
        return mSize;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Leaves out the parent message content and the dispatcher URL, and resets mParcelParent to
     * true.
     */
    @Override
    public AttachCloud copy() {
        AttachCloud attachCloud = new AttachCloud();
        attachCloud.mId = mId;
        attachCloud.mFileId = mFileId;
        attachCloud.mName = mName;
        attachCloud.mContentType = mContentType;
        attachCloud.mSize = mSize;
        attachCloud.mStaticPartDownloadLink = mStaticPartDownloadLink;
        attachCloud.mPrefetchPath = mPrefetchPath;
        attachCloud.mTimesDownloaded = mTimesDownloaded;
        attachCloud.mTimesRequested = mTimesRequested;
        return attachCloud;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setParcelParent(boolean parcelParent) {
        mParcelParent = parcelParent;
    }

    public boolean isParcelParent() {
        return mParcelParent;
    }

    @SuppressWarnings("NullableProblems")
    public static final Creator<AttachCloud> CREATOR = new Creator<AttachCloud>() {
        @Override
        public AttachCloud createFromParcel(Parcel source) {
            return new AttachCloud(source);
        }

        @Override
        public AttachCloud[] newArray(int size) {
            return new AttachCloud[size];
        }
    };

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

    public void setPrefetchPath(String prefetchPath) {
        mPrefetchPath = prefetchPath;
    }

    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    /**
     * writeValue is used for the boxed id and size so that null survives the round trip. The order
     * must match AttachCloud(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mFileId);
        dest.writeString(mName);
        dest.writeString(mContentType);
        dest.writeValue(mSize);
        dest.writeString(mStaticPartDownloadLink);
        dest.writeString(mPrefetchPath);
        dest.writeByte(mParcelParent ? (byte) 1 : (byte) 0);
        dest.writeInt(mTimesDownloaded);
        dest.writeInt(mTimesRequested);
        // Tells the parent to skip this item when it writes its own attachments. Without this, the
        // parent would write this item again inside itself.
        if (mParcelParent) {
            if (mMessageContent != null) {
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(mMessageContent, 0);
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them, with the boxed values decoded through
     * readValue.
     */
    AttachCloud(Parcel source) {
        mId = (Integer) source.readValue(Integer.class.getClassLoader());
        mFileId = source.readString();
        mName = source.readString();
        mContentType = source.readString();
        mSize = (Long) source.readValue(Long.class.getClassLoader());
        mStaticPartDownloadLink = source.readString();
        mPrefetchPath = source.readString();
        mParcelParent = source.readByte() != 0;
        mTimesDownloaded = source.readInt();
        mTimesRequested = source.readInt();
        // Relinks the freshly read parent by adding this instance to its cloud attachment list,
        // since the parent was written without it.
        if (mParcelParent) {
            mMessageContent = source.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                mMessageContent.getAttachmentsCloud().add(this);
            }
        }
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    @Override
    public String getId() {
        return mFileId;
    }

    @Override
    public void setId(String id) {
        mFileId = id;
    }
}
