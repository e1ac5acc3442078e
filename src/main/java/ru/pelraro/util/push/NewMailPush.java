/*
 * Push about a new letter that is also an ORMLite entity of the notification table. The annotated
 * fields map to columns: the row id is generated by the database, and the message id and profile
 * id form a unique pair, with an index on the message id. The same object is passed around as a
 * Parcelable, writing and reading every field in one fixed order after the base PushMessage part,
 * and accept dispatches it to the visitor. For equals and hashCode its identity is the message and
 * profile pair, not the row id.
 */
package ru.pelraro.util.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.Future;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * A push about a new letter. It is stored in the notification table, one row per message and
 * profile, until the notification is shown or cleared.
 */
@DatabaseTable(tableName = NewMailPush.TABLE_NAME)
public class NewMailPush extends PushMessage {

    /**
     * A fixed serial id keeps Java serialization of this class compatible.
     */
    private static final long serialVersionUID = -1638270851945361620L;

    /**
     * These names are shared with the field annotations below, so renaming one changes the stored
     * schema.
     */
    public static final String TABLE_NAME = "notification";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_HAS_ATTACHMENTS = "has_attachments";
    public static final String COL_NAME_IMPORTANT = "important";
    public static final String COL_NAME_MESSAGE_ID = "message_id";
    public static final String COL_NAME_SENDER = "sender";
    public static final String COL_NAME_SNIPPET = "snippet";
    public static final String COL_NAME_SUBJECT = "subject";
    public static final String COL_NAME_THREAD_HAS_MULTIPLE_MESSAGES = "thread_has_multiple_messages";
    public static final String COL_NAME_THREAD_ID = "thread_id";
    public static final String COL_NAME_TIME = "time";
    public static final String COL_NAME_PROFILE_ID = "profile_id";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    public static final String COL_NAME_PUSH_ACK_URL = "push_ack_url";
    public static final String COL_NAME_REPLY_SELECTED = "reply_selected";
    public static final String COL_NAME_LAST_REQUEST_TIME = "last_request_time";
    public static final String COL_NAME_REQUEST_EXECUTED_COUNTER = "request_executed_counter";
    /**
     * Name of the index ORMLite creates on message_id. Only that column carries it, while
     * uniqueness spans both message and profile.
     */
    public static final String MESSAGE_ID_INDEX = "new_mail_push_message_id_index";
    /**
     * Parcelable requires this static field; Android rebuilds a NewMailPush from a parcel through
     * it.
     */
    public static final Parcelable.Creator<NewMailPush> CREATOR = new Parcelable.Creator<NewMailPush>() {
        @Override
        public NewMailPush createFromParcel(Parcel parcel) {
            return new NewMailPush(parcel);
        }

        @Override
        public NewMailPush[] newArray(int size) {
            return new NewMailPush[size];
        }
    };

    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    @DatabaseField(columnName = COL_NAME_HAS_ATTACHMENTS)
    private boolean mHasAttachments;

    /**
     * Generated by the database on insert. It stays 0 in a push that has not been stored, is
     * written to parcels, and is ignored by equals.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_IMPORTANT)
    private boolean mImportant;

    /**
     * uniqueCombo together with mProfileId lets the table hold one row per message per profile;
     * the database rejects a second insert of the same pair.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_ID, uniqueCombo = true, indexName = MESSAGE_ID_INDEX)
    private String mMessageId;

    @DatabaseField(columnName = COL_NAME_SENDER)
    private String mSender;

    @DatabaseField(columnName = COL_NAME_SNIPPET)
    private String mSnippet;

    @DatabaseField(columnName = COL_NAME_SUBJECT)
    private String mSubject;

    @DatabaseField(columnName = COL_NAME_THREAD_HAS_MULTIPLE_MESSAGES)
    private boolean mThreadHasMultipleMessages;

    @DatabaseField(columnName = COL_NAME_THREAD_ID)
    private String mThreadId;

    @DatabaseField(columnName = COL_NAME_TIME)
    private long mTimestamp;

    @DatabaseField(columnName = COL_NAME_PROFILE_ID, uniqueCombo = true)
    private String mProfileId;

    /**
     * Stored by enum name (ENUM_STRING), so reordering the enum leaves stored rows readable, but
     * renaming a constant leaves old rows naming one that no longer exists.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mMailCategory = MailItemTransactionCategory.NO_CATEGORIES;

    @DatabaseField(columnName = COL_NAME_PUSH_ACK_URL)
    private String mPushAckUrl;

    /**
     * The column defaults set what the database stores when a row gives no value for these
     * columns.
     */
    @DatabaseField(columnName = COL_NAME_REPLY_SELECTED, defaultValue = "false")
    private boolean mReplySelected;

    @DatabaseField(columnName = COL_NAME_LAST_REQUEST_TIME, defaultValue = "0")
    private long mLastRequestedTime;

    @DatabaseField(columnName = COL_NAME_REQUEST_EXECUTED_COUNTER, defaultValue = "0")
    private int mRequestExecutedCount;

    /**
     * A push with no event id, as rebuilt from stored data.
     */
    public NewMailPush() {
        // ORMLite needs a no-argument constructor to build objects from rows.
        this(0);
    }

    public NewMailPush(int pushId) {
        super(pushId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base part.
     */
    private NewMailPush(Parcel parcel) {
        super(parcel);
        mId = parcel.readInt();
        mProfileId = parcel.readString();
        mMessageId = parcel.readString();
        mThreadId = parcel.readString();
        mFolderId = parcel.readLong();
        mSender = parcel.readString();
        mSubject = parcel.readString();
        mSnippet = parcel.readString();
        mTimestamp = parcel.readLong();
        // Booleans are sent as ints, 1 for true and 0 for false, and any non-zero value reads as
        // true.
        mHasAttachments = parcel.readInt() != 0;
        mImportant = parcel.readInt() != 0;
        mThreadHasMultipleMessages = parcel.readInt() != 0;
        // The category travels by name; a missing name keeps the default NO_CATEGORIES.
        String category = parcel.readString();
        if (category != null) {
            // valueOf throws IllegalArgumentException for a name the enum lacks, so the writer and
            // the reader must share the same constants.
            mMailCategory = MailItemTransactionCategory.valueOf(category);
        }
        mPushAckUrl = parcel.readString();
        mReplySelected = parcel.readInt() != 0;
        mLastRequestedTime = parcel.readLong();
        mRequestExecutedCount = parcel.readInt();
    }

    @Override
    public Future<Void> accept(@NonNull PushMessageVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base part goes first to match super(parcel) in the reading constructor; a new field
        // must be added at the same position in both methods.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mId);
        parcel.writeString(mProfileId);
        parcel.writeString(mMessageId);
        parcel.writeString(mThreadId);
        parcel.writeLong(mFolderId);
        parcel.writeString(mSender);
        parcel.writeString(mSubject);
        parcel.writeString(mSnippet);
        parcel.writeLong(mTimestamp);
        parcel.writeInt(mHasAttachments ? 1 : 0);
        parcel.writeInt(mImportant ? 1 : 0);
        parcel.writeInt(mThreadHasMultipleMessages ? 1 : 0);
        // A null category is written as a null string, which the reader turns back into the
        // default NO_CATEGORIES, not null.
        parcel.writeString(mMailCategory == null ? null : mMailCategory.name());
        parcel.writeString(mPushAckUrl);
        parcel.writeInt(mReplySelected ? 1 : 0);
        parcel.writeLong(mLastRequestedTime);
        parcel.writeInt(mRequestExecutedCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return mId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        mHasAttachments = hasAttachments;
    }

    public boolean isImportant() {
        return mImportant;
    }

    public void setImportant(boolean important) {
        mImportant = important;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public boolean isThreadHasMultipleMessages() {
        return mThreadHasMultipleMessages;
    }

    public void setThreadHasMultipleMessages(boolean threadHasMultipleMessages) {
        mThreadHasMultipleMessages = threadHasMultipleMessages;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public void setThreadId(String threadId) {
        mThreadId = threadId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    /**
     * Accepts null, which is written to parcels as a missing name.
     */
    public void setMailCategory(MailItemTransactionCategory mailCategory) {
        mMailCategory = mailCategory;
    }

    public String getPushAckUrl() {
        return mPushAckUrl;
    }

    public void setPushAckUrl(String pushAckUrl) {
        mPushAckUrl = pushAckUrl;
    }

    public boolean isReplySelected() {
        return mReplySelected;
    }

    public void setReplySelected(boolean replySelected) {
        mReplySelected = replySelected;
    }

    public long getLastRequestedTime() {
        return mLastRequestedTime;
    }

    public void setLastRequestedTime(long lastRequestedTime) {
        mLastRequestedTime = lastRequestedTime;
    }

    public int getRequestExecutedCount() {
        return mRequestExecutedCount;
    }

    public void setRequestExecutedCount(int requestExecutedCount) {
        mRequestExecutedCount = requestExecutedCount;
    }

    /**
     * One stored row per message and profile, so two pushes for the same message of the same
     * profile are the same push, whatever their row ids; sets of pushes collapse such duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain NewMailPush.
        if (o == null || getClass() != o.getClass()) return false;

        NewMailPush that = (NewMailPush) o;

        // Null ids count as equal to null. Example: two pushes with message "m1", profile "p" and
        // row ids 3 and 7 are equal.
        if (mMessageId != null ? !mMessageId.equals(that.mMessageId) : that.mMessageId != null) return false;
        return mProfileId != null ? mProfileId.equals(that.mProfileId) : that.mProfileId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, as 31 * hash(message) + hash(profile) with 0 for
        // null, so equal pushes always hash alike.
        int result = mMessageId != null ? mMessageId.hashCode() : 0;
        result = 31 * result + (mProfileId != null ? mProfileId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the ids, the time and the category only; sender, subject, snippet and the ack URL
        // are not included.
        return "NewMailPush{" +
                "mId=" + mId +
                ", mProfileId='" + mProfileId + '\'' +
                ", mMessageId='" + mMessageId + '\'' +
                ", mThreadId='" + mThreadId + '\'' +
                ", mFolderId=" + mFolderId +
                ", mTimestamp=" + mTimestamp +
                ", mMailCategory=" + mMailCategory +
                '}';
    }
}
