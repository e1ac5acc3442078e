/*
 * Holds the one-row summary of a mail thread inside one folder, stored by ORMLite, passed between
 * Android components as a Parcelable, and shown in mail lists through the visitor and item
 * interfaces. It is built from a list of MailMessage, copied from another instance, read back from
 * a Parcel, or loaded from the database. Later, setLastMessage refreshes its display fields.
 * Unread and flagged state are kept as counts, and the parent MailThread supplies priority, snooze
 * date and, in threaded folders, the flag. Parceling and mapFrom both walk the link between this
 * object and its thread, and each uses a flag to keep that walk from looping.
 */
package ru.pelraro.data.entities;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.logic.cmd.Markable;
import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailListItemVisitor;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.logic.content.MailThreadItem;
import ru.pelraro.logic.content.ParsedAddress;

/**
 * ORMLite treats every field marked uniqueCombo (the folder id and the thread) as one unique key,
 * so a thread has at most one row per folder.
 */
@DatabaseTable(tableName = "mail_thread_representation")
public class MailThreadRepresentation implements Parcelable, Serializable, Comparable<MailThreadRepresentation>,
		Markable, EntityMapper<MailThreadRepresentation>, MailThreadItem<Integer> {

	private static final long serialVersionUID = -4260979106068966434L;

	public static final String TABLE_NAME = "mail_thread_representation";

	/**
	 * Separates folder ids in mLocalChangesPayload. Each id is followed by one delimiter,
	 * including the last, so [5, 12] is stored as "5;12;".
	 */
	public static final String PAYLOAD_DELIM_CHAR = ";";

	public static final String COL_NAME_MESSAGES_COUNT = "messages_count";

	public static final String COL_NAME_SUBJECT = "subject";

	public static final String COL_NAME_SNIPPET = "snippet";

	public static final String COL_NAME_FOLDER_ID = "folder_id";

	public static final String COL_NAME_DATE = "date";

	public static final String COL_NAME_LENGTH_FLAGGED = "length_flagged";

	public static final String COL_NAME_LENGTH_UNREAD = "length_unread";

	public static final String COL_NAME_LOCAL_CHANGES_BITMASK = "changes";

	public static final String COL_NAME_LOCAL_CHANGES_PAYLOAD = "changes_payload";

	public static final String COL_NAME_HAS_ATTACH = "has_attach";

	public static final String COL_NAME_MAIL_THREAD = "mail_thread";

	public static final String COL_NAME_TO = "to";

	public static final String COL_NAME_FROM = "from";

	public static final String COL_NAME_IS_FORWARD = "is_forward";

	public static final String COL_NAME_IS_REPLY = "is_reply";

	public static final String COL_NAME_IS_NEWSLETTER = "is_newsletter";

	public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";

	public static final String COL_NAME_META_MAIL_PAYMENTS = "meta_mail_payments";

	public static final String COL_NAME_COPY = "copy";

	public static final String COL_NAME_BLIND_COPY = "blind_copy";

	/**
	 * Index name for the thread column, so rows can be looked up by their parent thread.
	 */
	public static final String MAIL_THREAD_INDEX = "mail_thread_representation_thread_index";
	static final String CONTENT_URI_PATH = "thread_representation";
	public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation";
	public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation";
	/**
	 * Base for getContentUri(String); the account name and CONTENT_URI_PATH are appended below it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");

	/**
	 * Never null: every constructor starts it at "[]", and setMailPaymentsMeta turns null or empty
	 * input into "[]".
	 */
	@NonNull
	@DatabaseField(columnName = COL_NAME_META_MAIL_PAYMENTS, canBeNull = false)
	private String mMailPaymentsMeta;

	/**
	 * Filled in by the database on insert; it stays null for objects built by the public
	 * constructors until they are saved or given an id.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	Integer _id;

	/**
	 * Id of the message this summary was taken from. compareTo sorts by it, and getMailMessageId
	 * exposes it.
	 */
	@DatabaseField(columnName = "last")
    private String mLastMessageId = "";

	@DatabaseField(columnName = COL_NAME_MESSAGES_COUNT)
	private int mMessagesCount;

	@DatabaseField(columnName = COL_NAME_SUBJECT)
	private String mSubject = "";

	@DatabaseField(columnName = COL_NAME_SNIPPET)
	private String mSnippet = "";

	@DatabaseField(columnName = COL_NAME_FOLDER_ID, uniqueCombo = true)
	private long      mFolderId;

	@DatabaseField(columnName = COL_NAME_DATE, dataType = DataType.DATE)
	private Date    mDate;

	@DatabaseField(columnName = COL_NAME_LENGTH_UNREAD)
	private int     mUnreadCount;

	/**
	 * With useGetSet, ORMLite loads this column through setTo, so mParsedTo is rebuilt from the
	 * stored text. The same holds for from and setFrom.
	 */
	@DatabaseField(columnName = COL_NAME_TO, useGetSet = true)
	private String to = "";

	@DatabaseField(columnName = COL_NAME_FROM, useGetSet = true)
	private String from = "";

	@DatabaseField(columnName = COL_NAME_COPY)
	private String mCC = "";

	@DatabaseField(columnName = COL_NAME_BLIND_COPY)
	private String mBCC = "";

	/**
	 * Auto-refresh fills the thread's own columns when this row is loaded, but only one level
	 * deep. Anything the thread references further is not loaded.
	 */
	@DatabaseField(columnName = COL_NAME_MAIL_THREAD, uniqueCombo = true, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = MAIL_THREAD_INDEX)
	private MailThread mMailThread;

	/**
	 * Not persisted; setFrom and setTo keep these in step with the raw address strings.
	 */
	private ParsedAddress mParsedFrom;
	private ParsedAddress mParsedTo;

	@DatabaseField(columnName = COL_NAME_HAS_ATTACH)
	private boolean mHasAttach;

	/**
	 * Local-change bits and their payload string; equals and hashCode include both.
	 */
	@DatabaseField(columnName = COL_NAME_LOCAL_CHANGES_BITMASK)
	private int mLocalChangesBitmask = 0;

	@DatabaseField(columnName = COL_NAME_LOCAL_CHANGES_PAYLOAD)
	private String mLocalChangesPayload = "";

	@DatabaseField(columnName = COL_NAME_LENGTH_FLAGGED)
	private int mFlaggedCount;

	/**
	 * ENUM_STRING stores the constant's name, so reordering the enum does not change stored rows.
	 * Parcels, however, carry the ordinal.
	 */
	@DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING)
	private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

	@DatabaseField(columnName = COL_NAME_IS_FORWARD)
	private boolean mIsFwd;

	@DatabaseField(columnName = COL_NAME_IS_REPLY)
	private boolean mIsReply;

	@DatabaseField(columnName = COL_NAME_IS_NEWSLETTER)
	private boolean mIsNewsletter;

	/**
	 * Not persisted. When false, writeToParcel leaves the thread out, which breaks the cycle with
	 * the thread's own list of representations.
	 */
	private boolean mParcelParent = true;

	/**
	 * No-argument constructor, used by ORMLite and stub(); the parsed addresses are built from
	 * null until setTo or setFrom runs.
	 */
	public MailThreadRepresentation() {
		mParsedFrom = new ParsedAddress(null);
		mParsedTo = new ParsedAddress(null);
		mMailPaymentsMeta = "[]";
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
	 * mirrored in the other.
	 */
	private MailThreadRepresentation(Parcel src) {
		mMailPaymentsMeta = "[]";
		this._id = (Integer) src.readValue(Integer.class.getClassLoader());
		this.mLastMessageId = src.readString();
		this.mMessagesCount = src.readInt();
		this.mSubject = src.readString();
		this.mSnippet = src.readString();
		this.mFolderId = src.readLong();
		// A null date was written as 0, so it comes back as a Date at the epoch rather than as
		// null.
		this.mDate = new Date(src.readLong());
		this.mUnreadCount = src.readInt();
		this.setTo(src.readString());
		this.setFrom(src.readString());
		this.mCC = src.readString();
		this.mBCC = src.readString();
		this.mHasAttach = src.readByte() == 1;
		this.mLocalChangesBitmask = src.readInt();
		this.mFlaggedCount = src.readInt();
		this.mIsFwd = src.readByte() == 1;
		this.mIsReply = src.readByte() == 1;
		this.mLocalChangesPayload = src.readString();
		this.mParcelParent = src.readByte() == 1;
		// When the thread was written, the restored thread gets this object added to its
		// representation list so the back-reference is rebuilt.
		if (mParcelParent) {
			this.mMailThread = src.readParcelable(MailThread.class.getClassLoader());
			mMailThread.getMailThreadRepresentations().add(this);
		}
		int ordinal = src.readInt();
		// -1 marks a null category. Otherwise the ordinal indexes values(), so writer and reader
		// must share the same enum order.
		this.mTransactionCategory = ordinal == -1 ? null : MailItemTransactionCategory.values()[ordinal];
		this.mIsNewsletter = src.readByte() == 1;
		String mailPaymentsMeta = src.readString();
		mMailPaymentsMeta = mailPaymentsMeta == null ? "[]" : mailPaymentsMeta;
	}

	/**
	 * The list must not be empty, because Collections.min throws NoSuchElementException on an
	 * empty collection. Display fields come from the message that sorts first in MailMessage's
	 * natural order. Counts cover the whole list: for 3 messages with 2 unread and 1 flagged, the
	 * counts are 3, 2 and 1. The attachment flag is true if any message has one.
	 */
	public MailThreadRepresentation(MailThread mailThread, List<MailMessage> mailMessageList) {
		mMailPaymentsMeta = "[]";
		MailMessage message = Collections.min(mailMessageList);
		this.mLastMessageId = message.getId();

		this.mMessagesCount = mailMessageList.size();

		this.mSubject = message.getSubject();
		this.mSnippet = message.getSnippet();
		this.mFolderId = message.getFolderId();
		this.mDate = message.getDate();
		this.mUnreadCount = countUnread(mailMessageList);
		this.mFlaggedCount = countFlagged(mailMessageList);
		this.setTo(message.getTo());
		this.setFrom(message.getFrom());
		this.mMailThread = mailThread;
		this.mHasAttach = isAnyHasAttaches(mailMessageList);
		this.mIsNewsletter = message.isNewsletter();
		this.mMailPaymentsMeta = message.getMailPaymentsMeta();
	}

	/**
	 * Shares the source's Date and MailThread objects rather than copying them. Parsed addresses
	 * are rebuilt through setTo and setFrom, and mParcelParent is not copied, so it stays true.
	 */
	public MailThreadRepresentation(MailThreadRepresentation src) {
		mMailPaymentsMeta = "[]";
		_id = src._id;
		mLastMessageId = src.mLastMessageId;
		mMessagesCount = src.mMessagesCount;
		mSubject = src.mSubject;
		mSnippet = src.mSnippet;
		mFolderId = src.mFolderId;
		mDate = src.mDate;
		mUnreadCount = src.mUnreadCount;
		setTo(src.to);
		setFrom(src.from);
		mCC = src.mCC;
		mBCC = src.mBCC;
		mMailThread = src.mMailThread;
		mHasAttach = src.mHasAttach;
		mLocalChangesBitmask = src.mLocalChangesBitmask;
		mLocalChangesPayload = src.mLocalChangesPayload;
		mFlaggedCount = src.mFlaggedCount;
		mTransactionCategory = src.mTransactionCategory;
		mIsFwd = src.mIsFwd;
		mIsReply = src.mIsReply;
		mIsNewsletter = src.mIsNewsletter;
		mMailPaymentsMeta = src.mMailPaymentsMeta;
	}

	/**
	 * Replaces only the display fields. Message, unread and flagged counts, folder and thread stay
	 * as they were, and the attachment flag now reflects this single message.
	 */
	public void setLastMessage(MailMessage message) {
		mLastMessageId = message.getId();
		mSubject = message.getSubject();
		mSnippet = message.getSnippet();
		mDate = message.getDate();
		setTo(message.getTo());
		setFrom(message.getFrom());
		mHasAttach = message.hasAttach();
		mMailPaymentsMeta = message.getMailPaymentsMeta();
	}

	/**
	 * A folder is outlaw when MailBoxFolder reports that threading is disabled for it; isFlagged
	 * then relies on this row's own count.
	 */
	public static boolean isOutlawFolder(long folderId) {
		return !MailBoxFolder.isThreadEnabled(folderId);
	}

	public boolean isOutlawFolder() {
		return isOutlawFolder(getFolderId());
	}

	private boolean isAnyHasAttaches(List<MailMessage> list) {
        for (MailMessage mailMessage : list) {
            if (mailMessage.hasAttach())
                return true;
        }
        return false;
	}

	private int countFlagged(List<MailMessage> list) {
		int count = 0;
		for (MailMessage mailMessage : list) {
			if (mailMessage.isFlagged())
				count++;
		}
		return count;
	}

	private int countUnread(List<MailMessage> messageList) {
		int count = 0;
		for (MailMessage mailMessage : messageList) {
			if (mailMessage.isUnread())
				count++;
		}
		return count;
	}

	public void setLastMessageId(@Nullable String lastMessageId) {
		this.mLastMessageId = lastMessageId;
	}

	public String getLastMessageId() {
		return mLastMessageId;
	}

	/**
	 * Maps the interface's id onto the ORMLite-generated _id.
	 */
	@Override
	public Integer getId() {
		return getGeneratedId();
	}

	@Override
	public void setId(Integer id) {
		setGeneratedId(id);
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	@Override
	public boolean isUnread() {
		return mUnreadCount > 0;
	}

	/**
	 * False clears the count. True keeps an existing positive count and raises 0 to 1, so a count
	 * of 3 stays 3.
	 */
	@Override
	public void setUnread(boolean isUnread) {
		if (!isUnread) {
			mUnreadCount = 0;
		} else if (isUnread && mUnreadCount == 0) {
			mUnreadCount = 1;
		}
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public long getFolderId() {
		return mFolderId;
	}

	public void setFolderId(long folderId) {
		this.mFolderId = folderId;
	}

	/**
	 * Returns a copy, so callers cannot change the stored date. A null date yields the epoch
	 * instead of null.
	 */
	public Date getDate() {
		return new Date(mDate != null ? mDate.getTime() : 0);
	}

	public void setDate(Date date) {
		// Null is ignored and the previous date kept; otherwise a copy is stored.
		if (date != null) {
			mDate = new Date(date.getTime());
		}
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public String getTo() {
		return to;
	}

	/**
	 * The setter reparses the address each time, so the raw and parsed forms cannot drift apart.
	 */
	public void setTo(String to) {
		this.to = to;
		mParsedTo = new ParsedAddress(to);
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
		mParsedFrom = new ParsedAddress(from);
	}

	public ParsedAddress getParsedFrom() {
		return mParsedFrom;
	}

	public ParsedAddress getParsedTo() {
		return mParsedTo;
	}

	public String getCC() {
		return mCC;
	}

	public void setCC(String mCC) {
		this.mCC = mCC;
	}

	public String getBCC() {
		return mBCC;
	}

	public void setBCC(String mBCC) {
		this.mBCC = mBCC;
	}

	public void setMailThread(MailThread mailThread) {
		this.mMailThread = mailThread;
	}

	public MailThread getMailThread() {
		return mMailThread;
	}

	public boolean hasAttach() {
		return mHasAttach;
	}

	public void setHasAttach(boolean hasAttach) {
		mHasAttach = hasAttach;
	}

	public int getLocalChangesBitmask() {
		return mLocalChangesBitmask;
	}

	public void setLocalChangesBitmask(int bitmask) {
		mLocalChangesBitmask = bitmask;
	}

	public boolean isForwarded() {
		return mIsFwd;
	}

	public boolean isReplied() {
		return mIsReply;
	}

	public void setReplied(boolean isReply) {
		mIsReply = isReply;
	}

	public void setForwarded(boolean isForward) {
		mIsFwd = isForward;
	}

	/**
	 * Priority lives on the thread, so the thread must be set before this is called.
	 */
	public MailPriority getPriority() {
		return mMailThread.getPriority();
	}

	@Override
	public MailItemTransactionCategory getTransactionCategory() {
		return mTransactionCategory;
	}

	public void setTransactionCategory(MailItemTransactionCategory category) {
		mTransactionCategory = category;
	}

	@NonNull
	@Override
    public String getMailPaymentsMeta() {
		return mMailPaymentsMeta;
    }

    public void setMailPaymentsMeta(@NonNull String mailPaymentsMeta) {
		// TextUtils.isEmpty is true for both null and "", so either stores "[]".
		if (TextUtils.isEmpty(mailPaymentsMeta)) {
			mMailPaymentsMeta = "[]";
		} else {
			mMailPaymentsMeta = mailPaymentsMeta;
		}
	}

	/**
	 * Markable marks through these column names, so a flag or read mark updates the count columns.
	 */
	@Override
	public String getFlagMarkableFieldName() {
		return COL_NAME_LENGTH_FLAGGED;
	}

	@Override
	public String getReadMarkableFieldName() {
		return COL_NAME_LENGTH_UNREAD;
	}

	@Override
	@NonNull
	public String toString() {
		return "MailThreadRepresentation{" +
				"_id=" + _id +
				", mLMId='" + mLastMessageId + '\'' +
				", mMsgCnt=" + mMessagesCount +
				", mSubj='" + mSubject + '\'' +
				", mSnipp='" + mSnippet + '\'' +
				", mFolderId=" + mFolderId +
				", mDate=" + mDate +
				", mUnread=" + mUnreadCount +
				", to='" + to + '\'' +
				", mParsedTo=" + mParsedTo +
				", from='" + from + '\'' +
				", mFrom=" + mParsedFrom +
				", mCC='" + mCC + '\'' +
				", mBCC='" + mBCC + '\'' +
				", mMailThread=" + mMailThread +
				", mHasAttach=" + mHasAttach +
				", mBitmask=" + mLocalChangesBitmask +
				", mPayload='" + mLocalChangesPayload + '\'' +
				", mFwd=" + mIsFwd +
				", mReply=" + mIsReply +
				", mFlagged=" + mFlaggedCount +
				", mParcel=" + mParcelParent +
				'}';
	}

	/**
	 * An empty list gives "", which getPayloadAsFoldersList reads back as an empty list.
	 */
	public void setPayloadAsFolderList(List<Long> folderIds) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < folderIds.size(); i++) {
			builder.append(String.valueOf(folderIds.get(i))).append(PAYLOAD_DELIM_CHAR);
		}
		mLocalChangesPayload = builder.toString();
	}

	public List<Long> getPayloadAsFoldersList() {
		// StringTokenizer skips empty tokens, so the trailing delimiter adds no entry: "5;12;"
		// gives [5, 12]. A null or empty payload returns an immutable empty list. A token that is
		// not a number makes Long.parseLong throw NumberFormatException.
		if (!TextUtils.isEmpty(mLocalChangesPayload)) {
			ArrayList<Long> list = new ArrayList<>();
			StringTokenizer st = new StringTokenizer(mLocalChangesPayload, PAYLOAD_DELIM_CHAR);
			while (st.hasMoreTokens()) {
				list.add(Long.parseLong(st.nextToken()));
			}
			return list;
		}
		return Collections.emptyList();
	}

	public void setLocalChangesPayload(String payload) {
		mLocalChangesPayload = payload;
	}

	public String getLocalChangesPayload() {
		return mLocalChangesPayload;
	}

	public int getMessagesCount() {
		return mMessagesCount;
	}

	public void setMessagesCount(int messagesCount) {
		mMessagesCount = messagesCount;
	}

	/**
	 * Descending by last message id, compared as strings: with this "a" and another "b", the
	 * result is positive, so this sorts after. Ties fall back to the generated ids, also
	 * descending. Both ids are unboxed, so both must be non-null by then.
	 */
	@Override
	public int compareTo(@NonNull MailThreadRepresentation another) {
		int res = another.getLastMessageId().compareTo(getLastMessageId());
		if (res == 0) {
			res += another.getId() - getId();
		}
		return res;
	}

	public int getFlaggedCount() {
		return mFlaggedCount;
	}

	public void setFlaggedCount(int flaggedCount) {
		mFlaggedCount = flaggedCount;
	}

	/**
	 * In non-threaded folders the row's own count decides. Otherwise the thread decides, which
	 * needs a non-null thread.
	 */
	@Override
	public boolean isFlagged() {
		if (isOutlawFolder()) {
			return mFlaggedCount > 0;
		} else {
			return mMailThread.isFlagged();
		}
	}

	@Override
	public void setFlagged(boolean flagged) {
		// Same rule as setUnread: false clears the count, and true raises only a zero count to 1.
		if (!flagged) {
			mFlaggedCount = 0;
		} else if (mFlaggedCount == 0) {
			mFlaggedCount = 1;
		}
	}

	public static MailThreadRepresentation stub() {
		return new MailThreadRepresentation();
	}

	public static Uri getContentUri() {
		return getContentUri("any");
    }

	public static Uri getContentUri(String email) {
		return Uri.withAppendedPath(CONTENT_URI, email + "/" + CONTENT_URI_PATH);
	}

	/**
	 * Builds on UriMapper's folder URI rather than CONTENT_URI, with the folder id appended as the
	 * last segment.
	 */
	public static Uri getContentUri(String email, long folderId) {
		return ContentUris.withAppendedId(UriMapper.getFolderContentUri(email), folderId);
	}

    public static Uri getContentUri(String email, String messageId) {
        // Appends the message id as one more segment after the account's thread_representation
        // path.
        return Uri.withAppendedPath(getContentUri(email), messageId);
    }

	@Override
	public boolean isNewsletter() {
		return mIsNewsletter;
	}

	@Override
	public MailItem.RemindState hasReminder() {
		// The reminder state comes from the thread's snooze date checked against the current time,
		// so the thread must be set.
		return MailItem.RemindState.fromCurTime(getMailThread().getSnoozeDate());
	}

	public void setNewsletter(boolean newsletter) {
		mIsNewsletter = newsletter;
	}

	public long getSnoozeDate() {
		return getMailThread().getSnoozeDate();
	}

	@SuppressWarnings({"SimplifiableIfStatement", "NullableProblems"})
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof MailThreadRepresentation)) return false;

		MailThreadRepresentation another = (MailThreadRepresentation) o;

		if (mMessagesCount != another.mMessagesCount) return false;
		if (mFolderId != another.mFolderId) return false;
		if (mUnreadCount != another.mUnreadCount) return false;
		if (mIsReply != another.mIsReply) return false;
		if (mIsFwd != another.mIsFwd) return false;
		if (mFlaggedCount != another.mFlaggedCount) return false;
		if (mHasAttach != another.mHasAttach) return false;
		if (mLocalChangesBitmask != another.mLocalChangesBitmask) return false;
		if (!Objects.equals(mLastMessageId, another.mLastMessageId)) return false;
		if (!Objects.equals(mDate, another.mDate)) return false;
		if (mTransactionCategory != another.mTransactionCategory) return false;
		if (mIsNewsletter != another.mIsNewsletter) return false;
		if (mMailThread != null && another.getMailThread() != null) {
			if (mMailThread.getId() != null ? !mMailThread.getId().equals(another.getMailThread().getId()) : another.getMailThread().getId() != null) return false;
			if (mMailThread.getAccountName() != null ? !mMailThread.getAccountName().equals(another.getMailThread().getAccountName()) : another.getMailThread().getAccountName() != null) return false;
		} else if ((mMailThread == null) != (another.getMailThread() == null)) return false;
		if (!Objects.equals(mMailPaymentsMeta, another.mMailPaymentsMeta)) return false;
		return Objects.equals(mLocalChangesPayload, another.mLocalChangesPayload);
	}

	@Override
	public int hashCode() {
		// Mixes, with multiplier 31, the same fields equals compares, so equal objects get equal
		// hashes. The thread adds its id and account only when present.
		int result = mLastMessageId != null ? mLastMessageId.hashCode() : 0;
		result = 31 * result + mMessagesCount;
		result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
		result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
		result = 31 * result + mUnreadCount;
		result = 31 * result + (mHasAttach ? 1 : 0);
		result = 31 * result + mLocalChangesBitmask;
		result = 31 * result + (mIsReply ? 1 : 0);
		result = 31 * result + (mIsFwd ? 1 : 0);
		result = 31 * result + mFlaggedCount;
		result = 31 * result + (mLocalChangesPayload != null ? mLocalChangesPayload.hashCode() : 0);
		result = 31 * result + (mTransactionCategory != null ? mTransactionCategory.hashCode() : 0);
		if (mMailThread != null) {
			result = 31 * result + (mMailThread.getId() != null ? mMailThread.getId().hashCode() : 0);
			result = 31 * result + (mMailThread.getAccountName() != null ? mMailThread.getAccountName().hashCode() : 0);
		}
		result = 31 * result + (mIsNewsletter ? 1 : 0);
		result = 31 * result + mMailPaymentsMeta.hashCode();
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the wire format read by the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this._id);
		dest.writeString(mLastMessageId);
		dest.writeInt(mMessagesCount);
		dest.writeString(mSubject);
		dest.writeString(mSnippet);
		dest.writeLong(mFolderId);
		dest.writeLong(mDate != null ? mDate.getTime() : 0);
		dest.writeInt(mUnreadCount);
		dest.writeString(to);
		dest.writeString(from);
		dest.writeString(mCC);
		dest.writeString(mBCC);
		dest.writeByte((byte) (mHasAttach ? 1 : 0));
		dest.writeInt(mLocalChangesBitmask);
		dest.writeInt(mFlaggedCount);
		dest.writeByte((byte) (mIsFwd ? 1 : 0));
		dest.writeByte((byte) (mIsReply ? 1 : 0));
		dest.writeString(mLocalChangesPayload);
		//workaround to avoid recursive mMailThreadRepresentations list
		this.mParcelParent = mParcelParent && mMailThread != null;
		dest.writeByte((byte) (mParcelParent ? 1 : 0));
		// The thread is written nested inside this parcel; on reading, the constructor links the
		// restored object back into the thread's list.
		if (mParcelParent) {
			mMailThread.setSkipIndexParcel(this);
			dest.writeParcelable(mMailThread, flags);
		}
		// A null category is written as -1; otherwise its ordinal is written.
		dest.writeInt(mTransactionCategory == null ? -1 : mTransactionCategory.ordinal());
		dest.writeByte((byte) (mIsNewsletter ? 1 : 0));
		dest.writeString(mMailPaymentsMeta);
	}

	public static final Creator<MailThreadRepresentation> CREATOR = new Creator<MailThreadRepresentation>() {
		@Override
		public MailThreadRepresentation createFromParcel(Parcel source) {
			return new MailThreadRepresentation(source);
		}

		@Override
		public MailThreadRepresentation[] newArray(int size) {
			return new MailThreadRepresentation[size];
		}
	};

	/**
	 * Returns the previous value so a caller can restore it after a write.
	 */
	public boolean setParcelParent(boolean parcelParent) {
		boolean tmp = this.mParcelParent;
		this.mParcelParent = parcelParent;
		return tmp;
	}

	@Override
	public String getMailMessageId() {
		return getLastMessageId();
	}

    /**
     * Always 0 for a thread summary.
     */
    @Override
    public long getSendDate() {
        return 0;
    }

    @Override
	public Integer getGeneratedId() {
		return _id;
	}

	@Override
	public void setGeneratedId(@NonNull Integer id) {
		_id = id;
	}

	/**
	 * Public entry point: starts with skipThreads false, so the thread link and sibling copies are
	 * handled as well.
	 */
	@Override
	public void mapFrom(MailThreadRepresentation source, MailThreadRepresentation out) {
		mapFrom(source, out, false);
	}

	/**
	 * Need this method to prevent infinity loop due to mutual dependencies MailThread and MailThreadRepresentation
	 * @param skipThreads flag checks there we are in the first iteration of the cycle, ot not
	 */
	private void mapFrom(MailThreadRepresentation source, MailThreadRepresentation out, boolean skipThreads) {
		out._id = source.getGeneratedId();
		out.mLastMessageId = source.getLastMessageId();
		out.mMessagesCount = source.getMessagesCount();
		out.mSubject = source.getSubject();
		out.mSnippet = source.getSnippet();
		out.mFolderId = source.getFolderId();
		// Keeps a null date null rather than turning it into the epoch, which getDate alone would
		// do.
		out.mDate = (source.mDate == null) ? null : source.getDate();
		out.mUnreadCount = source.getUnreadCount();
		out.to = source.getTo();
		// The parsed address objects are shared with the source, not reparsed.
		out.mParsedTo = source.getParsedTo();
		out.from = source.getFrom();
		out.mParsedFrom = source.getParsedFrom();
		out.mCC = source.getCC();
		out.mBCC = source.getBCC();
		out.mHasAttach = source.hasAttach();
		out.mLocalChangesBitmask = source.getLocalChangesBitmask();
		out.mLocalChangesPayload = source.getLocalChangesPayload();
		out.mIsFwd = source.isForwarded();
		out.mIsReply = source.isReplied();
		out.mFlaggedCount = source.getFlaggedCount();
        out.mTransactionCategory = source.mTransactionCategory;

		// Only the first level touches threads; the nested calls below pass true, so they copy
		// plain fields and stop.
		if (!skipThreads) {
			MailThread sourceThread = source.getMailThread();
			if (sourceThread == null)
				return;

			MailThread outThread = out.getMailThread();

			// With no thread yet, out adopts the source's thread. If both threads have the same id
			// but are different objects, the source thread's state is copied into out's thread.
			if (out.getMailThread() == null) {
				out.setMailThread(sourceThread);
			} else if (outThread.getId().equals(sourceThread.getId()) && outThread != sourceThread){
				outThread.mapFrom(sourceThread, outThread);
			}

			// Every other instance with out's id in the thread's list receives out's fields,
			// keeping the copies held by the thread in step. Each id involved must be non-null.
			for (MailThreadRepresentation in : out.getMailThread().getMailThreadRepresentations()) {
				if (in.getId().equals(out.getId()) && out != in) {
					mapFrom(out, in, true);
				}
			}
		}
        out.mIsNewsletter = source.mIsNewsletter;
        out.mMailPaymentsMeta = source.mMailPaymentsMeta;
	}

	@Override
	public String getMailThreadId() {
		MailThread mailThread =  getMailThread();
		// Null when no thread is attached.
		return mailThread != null ? mailThread.getId() : null;
	}

	@Override
	public <T> T acceptVisitor(MailListItemVisitor<T> v) {
		// Double dispatch: the visitor's thread-representation branch is chosen by this type.
		return v.visitMailThreadRepresentation(this);
	}
}
