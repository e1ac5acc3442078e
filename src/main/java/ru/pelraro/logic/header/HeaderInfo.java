/*
 * Holds an immutable snapshot of one mail header (ids, addresses, category, timestamps and flags)
 * that can cross process boundaries as a Parcelable and can also be Java-serialized. Fields are
 * set only in the constructors: either from values directly, or by reading a Parcel written by
 * writeToParcel, so those two must list fields in the same order. Opening the entry is delegated
 * to the stored IntentCreator, which receives this object. Equality covers every field but
 * compares the creator only by class, while natural ordering looks at the message id alone.
 */
package ru.pelraro.logic.header;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.intent.IntentCreator;

public class HeaderInfo implements Parcelable, Serializable, Comparable<HeaderInfo>, MailMessageId {
    /**
     * Fixes the Java serialization stream identity; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 598799735791460596L;

    /**
     * Sentinel for a time with no value; the builder assigns it as the reminder time for headers
     * made from message content or from a push.
     */
    public static final long UNDEFINED_TIME = -1L;

    /**
     * Rebuilds instances through the Parcel constructor, so reading follows writeToParcel's field
     * order.
     */
    public static final Parcelable.Creator<HeaderInfo> CREATOR = new Parcelable.Creator<HeaderInfo>() {
        @Override
        public HeaderInfo createFromParcel(Parcel source) {
            return new HeaderInfo(source);
        }

        @Override
        public HeaderInfo[] newArray(int size) {
            return new HeaderInfo[size];
        }
    };

    private final String mId;
    private final String mSubject;
    private final String mFrom;
    private final String mTo;
    private final String mCc;
    private final MailItemTransactionCategory mMailCategory;
    private final long mTime;
    private final boolean mHasAttachments;
    private final boolean mIsFlagged;
    private final boolean mIsNew;
    private final long mFolderId;
    private final String mAccountName;
    private final String mThreadId;
    private final long mSendDate;
    private final boolean mIsNewsletter;
    private final boolean mIsComparableWithMailMessage;
    private final boolean mSupportMailViewTabletLandscape;
    private final boolean mHasMultipleMessages;
    private final long mReminderTime;
    /**
     * Decides which Intent opens this entry; it is written into the Parcel along with the header,
     * so it travels as its own Parcelable.
     */
    private final IntentCreator mIntentCreator;
    private final String mMailPaymentsMeta;

    public HeaderInfo(String id, String subject, String from, String to, String cc, MailItemTransactionCategory mailCategory, long time, boolean hasAttachments, boolean isFlagged, boolean isNew, long folderId, String accountName, String threadId, long sendDate, boolean isNewsletter, boolean isComparableWithMailMessage, boolean supportMailViewTabletLandscape, boolean hasMultipleMessages, IntentCreator intentCreator, long reminderTime, String mailPaymentsMeta) {
        this.mId = id;
        this.mSubject = subject;
        this.mFrom = from;
        this.mTo = to;
        this.mCc = cc;
        this.mMailCategory = mailCategory;
        this.mTime = time;
        this.mHasAttachments = hasAttachments;
        this.mIsFlagged = isFlagged;
        this.mIsNew = isNew;
        this.mFolderId = folderId;
        this.mAccountName = accountName;
        this.mThreadId = threadId;
        this.mSendDate = sendDate;
        this.mIsNewsletter = isNewsletter;
        this.mIsComparableWithMailMessage = isComparableWithMailMessage;
        this.mSupportMailViewTabletLandscape = supportMailViewTabletLandscape;
        mHasMultipleMessages = hasMultipleMessages;
        this.mIntentCreator = intentCreator;
        this.mReminderTime = reminderTime;
        this.mMailPaymentsMeta = mailPaymentsMeta;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read and yields wrong values or a failure.
     */
    protected HeaderInfo(Parcel in) {
        this.mId = in.readString();
        this.mSubject = in.readString();
        this.mFrom = in.readString();
        this.mTo = in.readString();
        this.mCc = in.readString();
        // The category travels as its enum ordinal, with -1 for null; ordinal 2, for example, maps
        // back through values()[2], so reordering the enum constants changes what already-written
        // parcels decode to.
        int tmpMailCategory = in.readInt();
        this.mMailCategory = tmpMailCategory == -1 ? null : MailItemTransactionCategory.values()[tmpMailCategory];
        this.mTime = in.readLong();
        // Booleans are stored as one byte each, and any non-zero byte reads as true.
        this.mHasAttachments = in.readByte() != 0;
        this.mIsFlagged = in.readByte() != 0;
        this.mIsNew = in.readByte() != 0;
        this.mFolderId = in.readLong();
        this.mAccountName = in.readString();
        this.mThreadId = in.readString();
        this.mSendDate = in.readLong();
        this.mIsNewsletter = in.readByte() != 0;
        this.mIsComparableWithMailMessage = in.readByte() != 0;
        this.mSupportMailViewTabletLandscape = in.readByte() != 0;
        this.mHasMultipleMessages = in.readByte() != 0;
        // Uses IntentCreator's class loader so the concrete creator subclass can be resolved while
        // unmarshalling.
        this.mIntentCreator = in.readParcelable(IntentCreator.class.getClassLoader());
        this.mReminderTime = in.readLong();
        this.mMailPaymentsMeta = in.readString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mSubject);
        dest.writeString(this.mFrom);
        dest.writeString(this.mTo);
        dest.writeString(this.mCc);
        // Null is written as -1 because ordinals start at 0, which keeps the null case distinct
        // from the first constant.
        dest.writeInt(this.mMailCategory == null ? -1 : this.mMailCategory.ordinal());
        dest.writeLong(this.mTime);
        dest.writeByte(mHasAttachments ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsFlagged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsNew ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mFolderId);
        dest.writeString(this.mAccountName);
        dest.writeString(this.mThreadId);
        dest.writeLong(this.mSendDate);
        dest.writeByte(this.mIsNewsletter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsComparableWithMailMessage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportMailViewTabletLandscape ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasMultipleMessages ? (byte) 1 : (byte) 0);
        // Writes the creator's class name and then its own data, so the reading side can recreate
        // the same concrete type.
        dest.writeParcelable(this.mIntentCreator, flags);
        dest.writeLong(this.mReminderTime);
        dest.writeString(this.mMailPaymentsMeta);
    }

    @Override
    public String getMailMessageId() {
        return mId;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getCc() {
        return mCc;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    public long getTime() {
        return mTime;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public boolean isFlagged() {
        return mIsFlagged;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public long getSendDate() {
        return mSendDate;
    }

    public boolean isNewsletter() {
        return mIsNewsletter;
    }

    public boolean isComparableWithMailMessage() {
        return mIsComparableWithMailMessage;
    }

    public boolean supportMailViewTabletLandscape() {
        return mSupportMailViewTabletLandscape;
    }

    public boolean hasMultipleMessages() {
        return mHasMultipleMessages;
    }

    /**
     * Builds the Intent by handing this header to the stored creator, so the result depends on
     * which builder factory produced the instance.
     */
    public Intent getViewActivityIntent(Context context) {
        return mIntentCreator.createIntent(context, this);
    }

    public long getReminderTime() {
        return mReminderTime;
    }

    public String getMailPaymentsMeta() {
        return mMailPaymentsMeta;
    }

    /**
     * Compares the ids as Strings, not as numbers: for ids "20" and "19", "19".compareTo("20") is
     * negative, so "20" sorts first. Only the id is compared, so two headers with the same id but
     * other differing fields compare as 0 while equals reports them unequal; a sorted set would
     * keep just one of them.
     */
    @Override
    public int compareTo(@NonNull HeaderInfo another) {
        //descending order by message id
        return another.getMailMessageId().compareTo(getMailMessageId());
    }

    /**
     * Compares every field, but the creator only by its runtime class, so headers whose creators
     * differ only in internal state, such as the thread or search they hold, still count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HeaderInfo)) return false;
        HeaderInfo e = (HeaderInfo) o;
        return mHasAttachments == e.mHasAttachments &&
                mIsFlagged == e.mIsFlagged &&
                mIsNew == e.mIsNew &&
                mFolderId == e.mFolderId &&
                mSendDate == e.mSendDate &&
                mIsNewsletter == e.mIsNewsletter &&
                mIsComparableWithMailMessage == e.mIsComparableWithMailMessage &&
                mSupportMailViewTabletLandscape == e.mSupportMailViewTabletLandscape &&
                mHasMultipleMessages == e.mHasMultipleMessages &&
                Objects.equals(mId, e.mId) &&
                Objects.equals(mSubject, e.mSubject) &&
                Objects.equals(mFrom, e.mFrom) &&
                Objects.equals(mTo, e.mTo) &&
                Objects.equals(mCc, e.mCc) &&
                mMailCategory == e.mMailCategory &&
                mTime == e.mTime &&
                Objects.equals(mAccountName, e.mAccountName) &&
                Objects.equals(mThreadId, e.mThreadId) &&
                Objects.equals(mIntentCreator.getClass(), e.mIntentCreator.getClass()) &&
                mReminderTime == e.mReminderTime &&
                Objects.equals(mMailPaymentsMeta, e.mMailPaymentsMeta);
    }

    /**
     * Hashes the same fields as equals, using the creator's class rather than the creator itself,
     * so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mId, mSubject, mFrom, mTo, mCc,
                mMailCategory, mTime, mHasAttachments, mIsFlagged, mIsNew,
                mFolderId, mAccountName, mThreadId, mSendDate,
                mIsNewsletter, mIsComparableWithMailMessage, mSupportMailViewTabletLandscape,
                mHasMultipleMessages, mIntentCreator.getClass(), mReminderTime, mMailPaymentsMeta);
    }
}
