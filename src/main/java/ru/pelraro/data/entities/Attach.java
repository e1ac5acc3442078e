/*
 * Stores one mail attachment as a row in the mails_attachments table through ORMLite, and carries
 * it between Android components as a Parcelable. A row is unique per part id, account and owning
 * message content. getUri gives the attachment's identity: the download link if there is one,
 * otherwise the account name joined to the part id. equals and hashCode use that value too. When
 * parcelled with its parent, the attachment writes the message content after telling it to skip
 * this attachment, and on reading it adds itself back to that content's attach list. Static
 * helpers build the thumbnail URL and sum sizes over a list of attachments.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.my.mail.R;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachStatus;
import ru.pelraro.logic.content.AttachUriBuilder;
import ru.pelraro.logic.content.PrefetchableAttach;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.FacebookAge;
import ru.pelraro.utils.FileUtils;

@DatabaseTable(tableName = Attach.TABLE_NAME)
public class Attach implements Parcelable, BaseColumns, Copyable<Attach>, Identifier<String>, AttachInformation, RawId<Integer>, AttachStatus, PrefetchableAttach {

    private static final long serialVersionUID = -8257340104825525754L;

    public static final String TABLE_NAME = "mails_attachments";

    public static final String MESSAGE_ID_INDEX = "attach_message_id_index";
    public static final String COL_NAME_MESSAGE_ID = "mMessageContent_id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_ATTACH_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_ATTACH_NAME = "name";
    public static final String COL_DOWNLOAD_LINK = "download_link";
    public static final String COL_NAME_THUMBNAIL_HTML = "thumbnail_html";
    public static final String COL_NAME_DISPOSITION = "disposition";
    public static final String COL_NAME_CID = "cid";
    public static final String COL_NAME_ORIGINAL_BODY_LEN = "original_body_len";

    public static final String COL_NAME_SHOW_THUMBNAIL = "show_thumbnail";

    public static final String PREF_ATTACH_PREVIEW = "attach_preview";

    /**
     * Generated integer key, kept in the column named "id", which is also what getIdColumn
     * returns. The BaseColumns._ID column holds the string part id instead, so the two names are
     * swapped compared with AttachCloud.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    int _id;

    /**
     * Part id, and the value returned by getId. It is part of the unique combination with account
     * and message content, so two rows for one message may share a part id only if their accounts
     * differ.
     */
    @DatabaseField(columnName = BaseColumns._ID, dataType = DataType.STRING, uniqueCombo = true)
    private String mPartId;

    /**
     * Has no database annotation, so it is not stored in the table, but copy and the parcel both
     * carry it.
     */
    private String mFileId;

    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String accountName;

    @DatabaseField(columnName = COL_NAME_ATTACH_NAME)
    private String mAttachName;

    @DatabaseField(columnName = COL_NAME_ATTACH_CONTENT_TYPE)
    private String mAttachContentType;

    @DatabaseField(columnName = COL_DOWNLOAD_LINK)
    private String mDownloadLink;

    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    @DatabaseField(columnName = COL_NAME_SHOW_THUMBNAIL)
    private boolean mShowThumbnails;

    @DatabaseField(columnName = COL_NAME_ORIGINAL_BODY_LEN)
    private long mAttachBodyLength;

    @DatabaseField(columnName = "content_length")
    private long mAttachContentLength;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    /**
     * Foreign reference to the owning message, indexed for lookups by message. It is set to null
     * by trimForSerialization and left out of copy, so getMailId cannot be used on such instances.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_ID, foreign = true, indexName = MESSAGE_ID_INDEX, uniqueCombo = true)
    private MailMessageContent mMessageContent;

    @DatabaseField(columnName = COL_NAME_THUMBNAIL_HTML)
    private String mThumbnailHtml;

    @DatabaseField(columnName = COL_NAME_DISPOSITION, dataType = DataType.ENUM_STRING)
    @NotNull
    private Disposition mDisposition;

    @DatabaseField(columnName = COL_NAME_CID)
    @NotNull
    private String mCid;

    /**
     * Not a database column. When true, writeToParcel also writes the parent message content, and
     * the parcel constructor reads it and links back to it.
     */
    private boolean mParcelParent = true;

    @SuppressWarnings("UnusedDeclaration")
    public Attach() {
        mCid = "";
        mDisposition = Disposition.ATTACHMENT;
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer id) {
        setRowId(id);
    }

    public void setRowId(int rowId) {
        this._id = rowId;
    }

    /**
     * Builds an inline part referenced by content id. The disposition becomes INLINE, unlike the
     * no-argument constructor.
     */
    public Attach(String partId, @NonNull String cid) {
        this.mCid = cid;
        this.mDisposition = Disposition.INLINE;
        this.mPartId = partId;
    }

    /**
     * Dereferences the message content, so this throws NullPointerException after
     * trimForSerialization or when no content was set.
     */
    public String getMailId() {
        return mMessageContent.getId();
    }

    public String getPartId() {
        return mPartId;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String getFullName() {
        return getAttachName();
    }

    public void setAttachName(String attachName) {
        mAttachName = attachName;
    }

    public void setAttachBodyLength(long attachLength) {
        mAttachBodyLength = attachLength;
    }

    public void setPartId(String partId) {
        this.mPartId = partId;
    }

    String getAttachName() {
        return mAttachName;
    }

    String getAttachContentType() {
        return mAttachContentType;
    }

    public void setAttachContentType(String attachContentType) {
        mAttachContentType = attachContentType;
    }

    boolean isShowThumbnails() {
        return mShowThumbnails;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        mShowThumbnails = showThumbnails;
    }

    long getAttachBodyLength() {
        return mAttachBodyLength;
    }

    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return visitor.visitAttach(this);
    }

    @Override
    public String getContentType() {
        return getAttachContentType();
    }

    @Override
    public boolean hasThumbnail() {
        return needShowThumbnail();
    }

    @Override
    public String getUri() {
        return mDownloadLink != null ? mDownloadLink : accountName + mPartId;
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
    public boolean isUnstableData() {
        return true;
    }

    /**
     * Narrows the long size to int before passing it to the long overload.
     */
    public String getFormattedSize(Context context) {
        return getFormattedSize((int) getFileSizeInBytes(), context);
    }

    public static String getFormattedSize(long size, Context context) {
        return FileUtils.formatShortFileSize(context, size);
    }

    public void setAttachContentLength(long attachContentLength) {
        mAttachContentLength = attachContentLength;
    }

    @Override
    public long getFileSizeInBytes() {
        return mAttachBodyLength;
    }

    @Override
    public long getContentLength() {
        return mAttachContentLength;
    }

    @Override
    public String getId() {
        return mPartId;
    }

    @Override
    public void setId(String id) {
        mPartId = id;
    }

    public void setPrefetchPath(String prefetchPath) {
        mPrefetchPath = prefetchPath;
    }

    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    public boolean needShowThumbnail() {
        return mShowThumbnails;
    }

    public String getThumbnailUrl(Context context, int width, int height) {
        return getThumbnailUrl(context, mPartId, width, height);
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

    MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    /**
     * Takes scheme and host from PreferenceHostProvider under the attach_preview key, using string
     * resources as defaults. It then adds the id parameters and the fixed path and query.
     * Uri.Builder keeps path and query apart, so adding the ids before the path still puts them in
     * the query string.
     */
    public static String getThumbnailUrl(Context context, String partId, int width, int height) {
        Uri.Builder builder = new PreferenceHostProvider(context,
                PREF_ATTACH_PREVIEW,
                R.string.attach_preview_default_scheme,
                R.string.attach_preview_default_host).getUrlBuilder();
        addId(builder, partId);
        builder.appendPath("cgi-bin")
                .appendPath("readmsg")
                .appendEncodedPath("thumbnail.jpg")
                .appendQueryParameter("mode", "attachment")
                .appendQueryParameter("channel", "")
                .appendQueryParameter("preview", String.valueOf(1))
                .appendQueryParameter("full", String.valueOf(1))
                .appendQueryParameter("ps", String.valueOf(Math.max(width, height)))
                .appendQueryParameter("exif", String.valueOf(1))
                .appendQueryParameter("device_year", String.valueOf(FacebookAge.getCachedYearClass()));
        return builder.build().toString();
    }

    /**
     * Splits at the last colon. For example, "1.2:3" gives id=1.2 and tnef_id=3, and "a:b:c" gives
     * id=a:b and tnef_id=c. A part id with no colon goes in whole as id. A null partId throws on
     * contains.
     */
    private static Uri.Builder addId(Uri.Builder builder, String partId) {
        if (partId.contains(":")) {
            int ind = partId.lastIndexOf(":");
            builder.appendQueryParameter("id", partId.substring(0, ind));
            builder.appendQueryParameter("tnef_id", partId.substring(ind + 1));
        } else {
            builder.appendQueryParameter("id", partId);
        }
        return builder;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    @Override
    public String getIdColumn() {
        return "id";
    }

    public enum Disposition {
        ATTACHMENT, INLINE
    }

    @NotNull
    public Disposition getDisposition() {
        return mDisposition;
    }

    public void setDisposition(@NotNull Disposition disposition) {
        mDisposition = disposition;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    @NotNull
    public String getCid() {
        return mCid;
    }

    public void setCid(@NotNull String cid) {
        mCid = cid;
    }

    public void setThumbnailHtml(@Nullable String thumbnailHtml) {
        mThumbnailHtml = thumbnailHtml;
    }

    @Nullable
    public String getThumbnailHtml() {
        return mThumbnailHtml;
    }

    /**
     * Requires the exact same class, so subclasses never equal an Attach. Two attachments are
     * equal when their getUri strings match, even if their row ids differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Attach attach = (Attach) o;

        return getUri().equals(attach.getUri());
    }

    @Override
    public int hashCode() {
        return getUri().hashCode();
    }

    /**
     * The copy shares no message content and has mParcelParent true. It gets disposition
     * ATTACHMENT and an empty cid from the no-argument constructor instead of this instance's
     * values.
     */
    @Override
    public Attach copy() {
        Attach attach = new Attach();
        attach._id = _id;
        attach.mAttachName = mAttachName;
        attach.mAttachBodyLength = mAttachBodyLength;
        attach.mAttachContentType = mAttachContentType;
        attach.mAttachContentLength = mAttachContentLength;
        attach.mShowThumbnails = mShowThumbnails;
        attach.mPartId = mPartId;
        attach.accountName = accountName;
        attach.mFileId = mFileId;
        attach.mTimesDownloaded = mTimesDownloaded;
        attach.mTimesRequested = mTimesRequested;
        attach.mDownloadLink = mDownloadLink;
        attach.mPrefetchPath = mPrefetchPath;
        attach.mThumbnailHtml = mThumbnailHtml;
        return attach;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Attach(Parcel) field for field. Otherwise
     * every value after the first mismatch is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.mPartId);
        dest.writeString(this.mFileId);
        dest.writeString(this.accountName);
        dest.writeString(this.mAttachName);
        dest.writeString(this.mAttachContentType);
        dest.writeString(this.mDownloadLink);
        dest.writeString(this.mPrefetchPath);
        dest.writeByte(this.mShowThumbnails ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mAttachBodyLength);
        dest.writeLong(this.mAttachContentLength);
        // Written as an ordinal and read back by index into values(), so reordering or inserting
        // Disposition constants changes which constant a parcel decodes to.
        dest.writeInt(this.mDisposition.ordinal());
        dest.writeString(this.mCid);
        dest.writeByte(this.mParcelParent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mTimesDownloaded);
        dest.writeInt(this.mTimesRequested);
        // Marks this attachment on the parent before writing it, so that parcelling the parent
        // does not write this attachment again inside itself. writeParcelable accepts a null
        // parent here.
        if (mParcelParent) {
            if (mMessageContent != null) {
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(this.mMessageContent, 0);
        }
        dest.writeString(this.mThumbnailHtml);
    }

    public void setParcelParent(boolean parcelParent) {
        this.mParcelParent = parcelParent;
    }

    public boolean isParcelParent() {
        return mParcelParent;
    }

    @SuppressWarnings("NullableProblems")
    public static final Creator<Attach> CREATOR = new Creator<Attach>() {
        @Override
        public Attach createFromParcel(Parcel in) {
            return new Attach(in);
        }

        @Override
        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    /**
     * Restores fields in the order writeToParcel wrote them. The thumbnail HTML comes last, after
     * the optional parent block.
     */
    private Attach(Parcel in) {
        // This value is overwritten by the flag read from the parcel below. That flag decides
        // whether a parent block follows.
        mParcelParent = true;
        this._id = in.readInt();
        this.mPartId = in.readString();
        this.mFileId = in.readString();
        this.accountName = in.readString();
        this.mAttachName = in.readString();
        this.mAttachContentType = in.readString();
        this.mDownloadLink = in.readString();
        this.mPrefetchPath = in.readString();
        this.mShowThumbnails = in.readByte() != 0;
        this.mAttachBodyLength = in.readLong();
        this.mAttachContentLength = in.readLong();
        this.mDisposition = Disposition.values()[in.readInt()];
        this.mCid = in.readString();
        this.mParcelParent = in.readByte() != 0;
        this.mTimesDownloaded = in.readInt();
        this.mTimesRequested = in.readInt();
        // The parent read here was written without this attachment, so adding this attachment to
        // its attach list restores the two-way link.
        if (mParcelParent) {
            this.mMessageContent = in.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                mMessageContent.getAttachList().add(this);
            }
        }
        this.mThumbnailHtml = in.readString();
    }

    /**
     * Sums the reported byte sizes. An empty collection gives 0, and an Attach contributes its
     * body length.
     */
    public static long calcTotalAttachesSize(Collection<AttachInformation> list) {
        long size = 0;
        for (AttachInformation info : list) {
            size += info.getFileSizeInBytes();
        }
        return size;
    }
}
