/*
 * Stores one attachment of a message being sent as an ORMLite row linked to its send-params row.
 * The row keeps the sizes and scaled size, uri, name, file path, part and file ids, content id,
 * type, local and thumbnail flags, source type and category. An instance is built either from a
 * MailAttacheEntry or by copying another instance, and copy() uses the copying route. When a row
 * is read, ORMLite auto-refreshes the send-params link, which is also indexed. equals/hashCode
 * cover every column except that link.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.content.MailAttacheEntry;

@DatabaseTable(tableName = AttachPersistInfo.TABLE_NAME)
public class AttachPersistInfo implements BaseColumns, Serializable, Copyable<AttachPersistInfo>, Identifier<Long> {

    public static final String TABLE_NAME = "attach_persist_info";
    public static final String SEND_PARAMS_ID = "send_params_id";
    public static final String SEND_PARAMS_ID_INDEX = "attach_persist_info_send_params_index";
    public static final String COL_NAME_SIZE = "size";
    public static final String COL_NAME_SCALED_SIZE = "scaled_size";
    public static final String COL_NAME_URI = "uri";
    public static final String COL_NAME_FULL_NAME = "full_name";
    public static final String COL_NAME_FILE_PATH = "file_path";
    public static final String COL_NAME_PART_ID = "part_id";
    public static final String COL_NAME_FILE_ID = "file_id";
    public static final String COL_NAME_CID = "cid";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_IS_LOCAL = "is_local";
    public static final String COL_NAME_HAS_THUMBNAIL = "has_thumbnail";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_SOURCE_TYPE = "source_type";
    public static final String COL_NAME_SCALE_FACTOR = "scale_factor";
    private static final long serialVersionUID = 5430601357958507280L;

    /**
     * A primitive long, so an unsaved row has id 0 rather than null; ORMLite fills it in on
     * insert. The column is named "id", not BaseColumns._ID.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long _id;

    @DatabaseField(columnName = COL_NAME_SIZE)
    private long mSize;

    @DatabaseField(columnName = COL_NAME_URI)
    private String mUri;

    @DatabaseField(columnName = COL_NAME_FULL_NAME)
    private String mFullName;

    @DatabaseField(columnName = COL_NAME_FILE_PATH)
    private String mFilePath;

    @DatabaseField(columnName = COL_NAME_PART_ID)
    private String mPartId;

    @DatabaseField(columnName = COL_NAME_FILE_ID)
    private String mFileId;

    @DatabaseField(columnName = COL_NAME_CID)
    private String mCid;

    @DatabaseField(columnName = COL_NAME_TYPE)
    private String mType;

    @DatabaseField(columnName = COL_NAME_IS_LOCAL)
    private boolean mIsLocal;

    @DatabaseField(columnName = COL_NAME_HAS_THUMBNAIL)
    private boolean mHasThumbnail;

    @DatabaseField(columnName = COL_NAME_SOURCE_TYPE, dataType = DataType.ENUM_STRING)
    private MailAttacheEntry.SourceType mSourceType;

    /**
     * foreignAutoRefresh makes ORMLite load the whole send-params object when this row is read,
     * not just its id. The named index serves lookups of every attachment belonging to one
     * send-params row.
     */
    @DatabaseField(columnName = SEND_PARAMS_ID, foreign = true, foreignAutoRefresh = true, indexName = SEND_PARAMS_ID_INDEX)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;

    @DatabaseField(columnName = COL_NAME_SCALE_FACTOR)
    private int mScaleFactor;

    @DatabaseField(columnName = COL_NAME_SCALED_SIZE)
    private long mScaledSize;

    /**
     * Stored by enum name, so renaming a constant leaves existing rows that hold the old name
     * unreadable as that value.
     */
    @DatabaseField(columnName = COL_NAME_CATEGORY, dataType = DataType.ENUM_STRING)
    private Category mCategory;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public AttachPersistInfo() {
    }

    /**
     * Copies the entry's descriptive fields only. The id stays 0, and the category and send params
     * stay null until their setters are called.
     */
    public AttachPersistInfo(MailAttacheEntry attach) {
        mSize = attach.getSize();
        mUri = attach.getUri();
        mFullName = attach.getFullName();
        mFilePath = attach.getFilePath();
        mPartId = attach.getPartId();
        mFileId = attach.getFileId();
        mCid = attach.getCid();
        mType = attach.getType();
        mIsLocal = attach.isLocal();
        mHasThumbnail = attach.hasThumbnail();
        mSourceType = attach.getSourceType();
        mScaleFactor = attach.getScaleFactor();
        mScaledSize = attach.getScaledSize();
    }

    /**
     * Copies every column, including id and category, but not the send-params link, which stays
     * null in the copy.
     */
    public AttachPersistInfo(AttachPersistInfo other) {
        _id = other._id;
        mSize = other.mSize;
        mUri = other.mUri;
        mFullName = other.mFullName;
        mFilePath = other.mFilePath;
        mPartId = other.mPartId;
        mFileId = other.mFileId;
        mCid = other.mCid;
        mType = other.mType;
        mIsLocal = other.mIsLocal;
        mHasThumbnail = other.mHasThumbnail;
        mSourceType = other.mSourceType;
        mScaleFactor = other.mScaleFactor;
        mScaledSize = other.mScaledSize;
        mCategory = other.mCategory;
        mSourceType = other.mSourceType;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getPartId() {
        return mPartId;
    }

    public void setPartId(String partId) {
        mPartId = partId;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getCid() {
        return mCid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
    }

    public boolean isHasThumbnail() {
        return mHasThumbnail;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        mHasThumbnail = hasThumbnail;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public MailAttacheEntry.SourceType getSourceType() {
        return mSourceType;
    }

    public void setScaledSize(long scaledSize) {
        mScaledSize = scaledSize;
    }

    public void setScaleFactor(int scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    public int getScaleFactor() {
        return mScaleFactor;
    }

    public long getScaledSize() {
        return mScaledSize;
    }

    public void setSourceType(MailAttacheEntry.SourceType sourceType) {
        mSourceType = sourceType;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the id and every scalar, string and enum column, with enums compared by
        // identity. The send-params link is ignored, so rows under different send params are equal
        // if all other fields match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachPersistInfo that = (AttachPersistInfo) o;

        if (_id != that._id) return false;
        if (mSize != that.mSize) return false;
        if (mScaledSize != that.mScaledSize) return false;
        if (mScaleFactor != that.mScaleFactor) return false;
        if (mIsLocal != that.mIsLocal) return false;
        if (mHasThumbnail != that.mHasThumbnail) return false;
        if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) return false;
        if (mFullName != null ? !mFullName.equals(that.mFullName) : that.mFullName != null)
            return false;
        if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null)
            return false;
        if (mPartId != null ? !mPartId.equals(that.mPartId) : that.mPartId != null) return false;
        if (mFileId != null ? !mFileId.equals(that.mFileId) : that.mFileId != null) return false;
        if (mCid != null ? !mCid.equals(that.mCid) : that.mCid != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        if (mCategory != that.mCategory) return false;
        return mSourceType == that.mSourceType;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Booleans add 1 or 0, and longs fold as high xor low: _id
        // = 5 contributes 5, since its high half is 0.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (int) (mSize ^ (mSize >>> 32));
        result = 31 * result + (int) (mScaledSize ^ (mScaledSize >>> 32));
        result = 31 * result + mScaleFactor;
        result = 31 * result + (mUri != null ? mUri.hashCode() : 0);
        result = 31 * result + (mFullName != null ? mFullName.hashCode() : 0);
        result = 31 * result + (mFilePath != null ? mFilePath.hashCode() : 0);
        result = 31 * result + (mPartId != null ? mPartId.hashCode() : 0);
        result = 31 * result + (mFileId != null ? mFileId.hashCode() : 0);
        result = 31 * result + (mCid != null ? mCid.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mIsLocal ? 1 : 0);
        result = 31 * result + (mHasThumbnail ? 1 : 0);
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + (mSourceType != null ? mSourceType.hashCode() : 0);
        return result;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl sendMessagePersistParams) {
        mSendMessagePersistParams = sendMessagePersistParams;
    }

    @Override
    public AttachPersistInfo copy() {
        // Goes through the copy constructor, so the copy has no send-params link.
        return new AttachPersistInfo(this);
    }

    /**
     * The constructor taking a MailAttacheEntry never sets a category, so such instances hold null
     * until setCategory is called.
     */
    public enum Category {
        INITIAL, INLINE, ADDED, EXISTING_ON_SERVER, REMOVED, UPLOAD_TO_CLOUD
    }
}
