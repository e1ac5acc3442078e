/*
 * Holds one money attachment of a mail message and stores it as an ORMLite row, moves it between
 * components as a Parcel, and also supports Java serialization. Its fields cover the transaction
 * id and state, card type, currency, expiry, phone, amount, account and an internal send state.
 * The row links to a send-params row and to a message content row. The parcel carries the message
 * content too unless mParcelMessageContent is cleared, and reading it rebuilds the content's link
 * back to this attachment. copy() gives a duplicate with no links, and equals/hashCode judge by
 * the id and scalar columns only.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.VisibleForTesting;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.converter.MoneyToViewModelConverter;

@DatabaseTable(tableName = AttachMoney.TABLE_NAME)
public class AttachMoney implements Parcelable, BaseColumns, Serializable, Copyable<AttachMoney>, RawId<Integer> {

    public static final String TABLE_NAME = "mails_money_attachments";
    public static final String SEND_MAIL_PARAMS = "send_mail_persist_params";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/mails_money_attachments");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments";
    public static final String COL_NAME_TRANSACTION_ID = "tr_id";
    public static final String COL_NAME_TRANSACTION_STATE = "tr_state";
    public static final String COL_NAME_CARD_TYPE = "card_type";
    public static final String COL_NAME_CURRENCY = "currency";
    public static final String COL_NAME_EXPIRES = "expires";
    public static final String COL_NAME_PHONE = "phone";
    public static final String COL_NAME_AMOUNT = "amount";
    public static final String COL_NAME_INTERNAL_STATE = "int_state";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_MESSAGE_CONTENT = "message_content";

    private static final long serialVersionUID = -157340104825523154L;

    /**
     * Required by Parcelable: createFromParcel delegates to the protected reading constructor,
     * which must read fields in exactly the order writeToParcel writes them, or every later field
     * is misread.
     */
    public static final Parcelable.Creator<AttachMoney> CREATOR = new Parcelable.Creator<AttachMoney>() {
        public AttachMoney createFromParcel(Parcel source) {
            return new AttachMoney(source);
        }

        public AttachMoney[] newArray(int size) {
            return new AttachMoney[size];
        }
    };

    /**
     * Assigned by ORMLite on insert, so it stays null for an instance that has never been stored;
     * the Integer wrapper is what lets it be null.
     */
    @DatabaseField(generatedId = true, columnName = _ID)
    private Integer mId;

    /**
     * Paired with mMessageContent, the other uniqueCombo column: the same transaction id may
     * appear under different message contents, but not twice under one content.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_ID, uniqueCombo = true)
    private String mTransactionId;

    @DatabaseField(columnName = COL_NAME_TRANSACTION_STATE)
    private String mTransactionState;

    @DatabaseField(columnName = COL_NAME_CARD_TYPE)
    private String mCardType;

    @DatabaseField(columnName = COL_NAME_CURRENCY)
    private String mCurrency;

    @DatabaseField(columnName = COL_NAME_EXPIRES)
    private long mExpires;

    @DatabaseField(columnName = COL_NAME_PHONE)
    private String mPhone;

    @DatabaseField(columnName = COL_NAME_AMOUNT)
    private String mAmount;

    /**
     * Stored as the foreign row's id. It is not written to the parcel and not copied by the copy
     * constructor, so it is null after either of those.
     */
    @DatabaseField(columnName = SEND_MAIL_PARAMS, foreign = true)
    private SendMessagePersistParamsImpl mPersistParams;

    /**
     * Persisted by enum name but parcelled by ordinal: renaming a constant breaks reading stored
     * rows, while reordering constants changes what a parcelled int decodes to.
     */
    @DatabaseField(columnName = COL_NAME_INTERNAL_STATE, dataType = DataType.ENUM_STRING)
    private State mState = State.NEW;

    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    private String mAccount;

    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true, uniqueCombo = true)
    private MailMessageContent mMessageContent;

    /**
     * Not a column. It travels in the parcel ahead of the message content, so the reader knows
     * whether the message content follows.
     */
    private boolean mParcelMessageContent = true;

    public AttachMoney() {
    }

    protected AttachMoney(Parcel source) {
        // readValue can restore a null id, matching writeValue in writeToParcel; a plain readInt
        // could not carry null.
        mId = (Integer) source.readValue(Integer.class.getClassLoader());
        mTransactionId = source.readString();
        mTransactionState = source.readString();
        mCardType = source.readString();
        mCurrency = source.readString();
        mExpires = source.readLong();
        mPhone = source.readString();
        mAmount = source.readString();
        // Decodes the ordinal written by writeToParcel; with four constants, any int outside 0..3
        // throws ArrayIndexOutOfBoundsException.
        mState = State.values()[source.readInt()];
        mAccount = source.readString();
        // The flag must be read before the content, mirroring the write order, because it decides
        // whether a parcelable follows at all.
        mParcelMessageContent = source.readInt() != 0;
        if (mParcelMessageContent) {
            mMessageContent = source.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                // Re-links the freshly read content to this instance by adding it to the content's
                // attach-money list, so going from content to its money attachments works on the
                // receiving side.
                mMessageContent.getAttachMoney().add(this);
            }
        }
    }

    /**
     * Leaves the id null, the state NEW, the parcel flag true, and the account, persist params and
     * message content unset.
     */
    @VisibleForTesting
    public AttachMoney(String transactionId, String transactionState, String cardType, String currency,
                       long expires, String phone, String amount) {
        mTransactionId = transactionId;
        mTransactionState = transactionState;
        mCardType = cardType;
        mCurrency = currency;
        mExpires = expires;
        mPhone = phone;
        mAmount = amount;
    }

    /**
     * Copies the id, scalar columns, account and state. Persist params and message content stay
     * null, and the parcel flag keeps its default of true.
     */
    public AttachMoney(AttachMoney other) {
        mId = other.mId;
        mTransactionId = other.mTransactionId;
        mTransactionState = other.mTransactionState;
        mCardType = other.mCardType;
        mCurrency = other.mCurrency;
        mExpires = other.mExpires;
        mPhone = other.mPhone;
        mAmount = other.mAmount;
        mAccount = other.mAccount;
        mState = other.mState;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setExpires(long expires) {
        mExpires = expires;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public SendMessagePersistParamsImpl getPersistParams() {
        return mPersistParams;
    }

    public void setPersistParams(SendMessagePersistParamsImpl persistParams) {
        mPersistParams = persistParams;
    }

    public String getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(String transactionState) {
        mTransactionState = transactionState;
    }

    /**
     * Every object field is compared with a null check, so instances with null fields compare
     * safely.
     */
    @Override
    public boolean equals(Object o) {
        // Compares mId, every string column, mExpires and mAccount. The state, persist params,
        // message content and parcel flag are ignored, so two attachments that differ only in send
        // state are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachMoney that = (AttachMoney) o;

        if (mExpires != that.mExpires) return false;
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mTransactionId != null ? !mTransactionId.equals(that.mTransactionId) : that.mTransactionId != null)
            return false;
        if (mTransactionState != null ? !mTransactionState.equals(that.mTransactionState) : that.mTransactionState != null)
            return false;
        if (mCardType != null ? !mCardType.equals(that.mCardType) : that.mCardType != null)
            return false;
        if (mCurrency != null ? !mCurrency.equals(that.mCurrency) : that.mCurrency != null)
            return false;
        if (mPhone != null ? !mPhone.equals(that.mPhone) : that.mPhone != null) return false;
        if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
            return false;
        return mAmount != null ? mAmount.equals(that.mAmount) : that.mAmount == null;
    }

    /**
     * Must stay consistent with equals; it treats null fields the same way equals does.
     */
    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mTransactionId != null ? mTransactionId.hashCode() : 0);
        result = 31 * result + (mTransactionState != null ? mTransactionState.hashCode() : 0);
        result = 31 * result + (mCardType != null ? mCardType.hashCode() : 0);
        result = 31 * result + (mCurrency != null ? mCurrency.hashCode() : 0);
        // Folds the long into an int by xor of its halves: for mExpires = 1L << 32 the xor is
        // 0x100000001, and the int cast keeps the low half, 1.
        result = 31 * result + (int) (mExpires ^ (mExpires >>> 32));
        result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
        result = 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mTransactionId);
        dest.writeString(mTransactionState);
        dest.writeString(mCardType);
        dest.writeString(mCurrency);
        dest.writeLong(mExpires);
        dest.writeString(mPhone);
        dest.writeString(mAmount);
        // Writes the ordinal, not the name; the reading constructor indexes State.values() with
        // it.
        dest.writeInt(mState.ordinal());
        dest.writeString(mAccount);
        // Written as 1 or 0 because the reader tests it with readInt() != 0; this int must precede
        // the content.
        dest.writeInt(mParcelMessageContent ? 1 : 0);
        if (mParcelMessageContent) {
            if (mMessageContent != null) {
                // The content is handed this instance through setSkipAttachParcel right before it
                // is written, after all scalar fields are already in the parcel.
                mMessageContent.setSkipAttachParcel(this);
            }
            // A null content is still written and reads back as null, which the reading
            // constructor's null check allows for.
            dest.writeParcelable(mMessageContent, 0);
        }
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    /**
     * Passing false leaves the message content out of the parcel; the reading constructor then
     * leaves mMessageContent null.
     */
    public void setParcelMessageContent(boolean parcelMessageContent) {
        mParcelMessageContent = parcelMessageContent;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    /**
     * Hands this instance to the converter and returns the converter's view model unchanged.
     */
    public MailAttacheMoney acceptConverter(MoneyToViewModelConverter converter) {
        return converter.convert(this);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    @Override
    public AttachMoney copy() {
        // Goes through the copy constructor, so the duplicate carries no persist params or message
        // content.
        return new AttachMoney(this);
    }

    /**
     * NEW is the default for fresh instances; inserting or reordering constants shifts the
     * ordinals that parcels rely on.
     */
    public enum State {
        NEW, SENT, TO_CANCEL, CANCELED
    }
}
