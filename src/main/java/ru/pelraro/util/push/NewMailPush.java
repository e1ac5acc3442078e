package ru.pelraro.util.push;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * A push about a new letter. It is stored in the notification table, one row per message and
 * profile, until the notification is shown or cleared.
 */
@DatabaseTable(tableName = NewMailPush.TABLE_NAME)
public class NewMailPush extends PushMessage {

    private static final long serialVersionUID = -1638270851945361620L;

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
    public static final String MESSAGE_ID_INDEX = "new_mail_push_message_id_index";

    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    @DatabaseField(columnName = COL_NAME_HAS_ATTACHMENTS)
    private boolean mHasAttachments;

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_IMPORTANT)
    private boolean mImportant;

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

    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mMailCategory = MailItemTransactionCategory.NO_CATEGORIES;

    @DatabaseField(columnName = COL_NAME_PUSH_ACK_URL)
    private String mPushAckUrl;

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
        this(0);
    }

    public NewMailPush(int pushId) {
        super(pushId);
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
}
