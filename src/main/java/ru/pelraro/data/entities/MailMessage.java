/*
 * Represents one mail message as an ORMLite row in the mail_message table, and also passes it
 * between components as an Android Parcelable or a Java Serializable. Setters for subject,
 * snippet, sender and recipients also fill normalized copies in the *_index columns through
 * SearchLocalCommand.normalizeQuery. The sender and recipient setters also rebuild ParsedAddress
 * values, so those fields stay in step only when changed through the setters. writeToParcel and
 * the Parcel constructor must handle fields in the same order. mapFrom copies each field from
 * another instance and backs the copy constructor, and static helpers build content URIs and
 * collect server ids.
 */
package ru.pelraro.data.entities;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.data.cmd.database.SearchLocalCommand;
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
 * Простая POJO обертка, представляющая сообщение и содержащая
 * поля для сохранения в БД.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements android.os.Parcelable, Serializable, Comparable<MailMessage>,
        Markable, EntityMapper<MailMessage>, MailThreadItem<String> {

    /**
     * Index name ORMLite puts on the account column, which getContentUri and queries by account
     * can rely on.
     */
    public static final String ACCOUNT_INDEX = "mail_message_account_index";

    /**
     * Rebuilds messages from a Parcel through the package-private Parcel constructor; newArray
     * only allocates the array, leaving every slot null.
     */
    public final static Parcelable.Creator<MailMessage> CREATOR = new Parcelable.Creator<MailMessage>() {
        @Override
        public MailMessage createFromParcel(Parcel in) {
            return new MailMessage(in);
        }

        @Override
        public MailMessage[] newArray(int size) {
            return new MailMessage[size];
        }
    };

    /**
     * Thrown by compareTo when ordering fails with a NullPointerException; it keeps that exception
     * and the other message's metadata so toString shows both. The cause is held in its own field
     * and not passed to RuntimeException, so getCause on it returns null.
     */
    private static class NonComparableMessageException extends RuntimeException {
        private static final long serialVersionUID = -3111472158066110531L;
        private String mMetaData;

        @NonNull
        private final RuntimeException mCause;

        private NonComparableMessageException(@NonNull final RuntimeException cause,
                                              final String metaData) {
            mCause = cause;
            mMetaData = metaData;
        }

        @Override
        public String toString() {
            return NonComparableMessageException.class +
                    " Cause : " + mCause.getMessage() +
                    " MetaData : " + mMetaData;
        }
    }

    /**
     * MIME types for a list of messages and for a single message, built from the table name in the
     * vnd.android.cursor form used by content providers.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content."
            + MailMessage.TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content."
            + MailMessage.TABLE_NAME;

    static final String CONTENT_URI_PATH = "mail";

    /**
     * Limit applied by setSubject; a longer subject gets "..." appended after the cut, so a stored
     * subject can reach 1003 chars.
     */
    public static final int MAX_SUBJECT_LENGTH = 1000;

    /**
     * Base for the getContentUri overloads that take an account name; the account and the "mail"
     * path segment are appended to it.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");

    public static final String TABLE_NAME = "mail_message";

    /**
     * id для использования в БД
     */
    @DatabaseField(columnName = "id", generatedId = true)
    int _id;
    /**
     * Уникальный идентификатор сервера для данного сообщения
     */
    @DatabaseField(columnName = BaseColumns._ID, dataType = DataType.STRING, uniqueCombo = true)
    private String mId;
    /**
     * Имя аккаунта, которому принадлежит данное сообщение. Не следует путать с адресом
     */
    public static final String COL_NAME_ACCOUNT = "account";

    /**
     * Together with the server id column this forms a unique combination, so one server id may
     * appear once per account.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String accountName;
    /**
     * Флаг, указывающий на то установлен ли у сообщения флаг
     */
    public static final String COL_NAME_IS_FLAGGED = "is_flagged";

    @DatabaseField(columnName = COL_NAME_IS_FLAGGED)
    private boolean mIsFlagged;
    /**
     * Флаг, указывающий на то есть ли у сообщения вложения
     */
    public static final String COL_NAME_HAS_ATTACH = "has_attach";

    @DatabaseField(columnName = COL_NAME_HAS_ATTACH)
    private boolean mHasAttaches;
    /**
     * Флаг, указывающий на то прочитано ли сообщение или нет
     */
    public static final String COL_NAME_IS_NEW = "is_new";

    /**
     * Despite its name, this column holds the unread state: isUnread and setUnread read and write
     * it, and getReadMarkableFieldName returns this column name.
     */
    @DatabaseField(columnName = COL_NAME_IS_NEW)
    private boolean mIsNew;
    /**
     * Флаг для указания на то, было ли сообщение переслано
     */
    public static final String COL_NAME_IS_FORWARDED = "is_forwarded";

    @DatabaseField(columnName = COL_NAME_IS_FORWARDED)
    private boolean mIsForwarded;

    /**
     * Флаг для указания на то, было ли сообщение ответлено
     */
    public static final String COL_NAME_IS_REPLIED = "is_replied";

    @DatabaseField(columnName = COL_NAME_IS_REPLIED)
    private boolean mIsReplied;

    /**
     * Автор сообщения
     * @deprecated
     */
    @Deprecated
    public static final String COL_NAME_AUTHOR = "author";

    @Deprecated
    @DatabaseField(columnName = COL_NAME_AUTHOR)
    private String mAuthor;
    /**
     * Тема сообщения
     */
    public static final String COL_NAME_THEME = "theme";

    /**
     * Normally stored already cut by setSubject; mapFrom and the Parcel constructor assign it
     * directly without cutting.
     */
    @DatabaseField(columnName = COL_NAME_THEME)
    private String mSubject;
    /**
     * Дата сообщения
     */
    public static final String COL_NAME_DATE_SERV = "date";

    /**
     * Stored as epoch milliseconds and may be null, which getDate reports as the epoch.
     */
    @DatabaseField(columnName = COL_NAME_DATE_SERV, dataType = DataType.DATE_LONG)
    private Date mDate;

    public static final String COL_NAME_SNIPPET = "snippet";

    @DatabaseField(columnName = COL_NAME_SNIPPET)
    private String mSnippet;
    /**
     * Устаревшее имя колонки содержимого сообщения.
     *
     * @deprecated
     * @see {@link #mSnippet}
     */
    @Deprecated
    public static final String COL_NAME_CONTENT = "content";

    public static final String COL_NAME_THEME_INDEX = "theme_index";

    public static final String COL_NAME_SNIPPET_INDEX = "snippet_index";

    /**
     * Normalized copies of subject and snippet for local search, computed by setSubject and
     * setSnippet and carried over unchanged by mapFrom and the Parcel constructor.
     */
    @DatabaseField(columnName = COL_NAME_THEME_INDEX)
    private String mSubjectIndex;

    @DatabaseField(columnName = COL_NAME_SNIPPET_INDEX)
    private String mSnippetIndex;
    /**
     * Индексированное и нормализированное значение поля: {@link #from}
     */
    public static final String COL_NAME_FROM_FULL_INDEX = "from_full_index";

    @DatabaseField(columnName = COL_NAME_FROM_FULL_INDEX)
    private String mFromFullIndex;

    public static final String COL_NAME_FROM_FULL = "from_full";

    /**
     * useGetSet makes ORMLite go through getFrom and setFrom, so a row loaded from the database
     * also gets its from index and ParsedAddress rebuilt.
     */
    @DatabaseField(columnName = COL_NAME_FROM_FULL, useGetSet = true)
    private String from;
    /**
     * Индексированное и нормализированное значение поля: {@link #to}
     */
    public static final String COL_NAME_TO_FULL_INDEX = "to_full_index";

    @DatabaseField(columnName = COL_NAME_TO_FULL_INDEX)
    private String mToFullIndex;
    /**
     * Получатели сообщения
     */
    public static final String COL_NAME_TO_FULL = "to_full";

    /**
     * Like from, loading through setTo keeps the to index and the parsed recipients in step with
     * the raw string.
     */
    @DatabaseField(columnName = COL_NAME_TO_FULL, useGetSet = true)
    private String to;

    /**
     * Приоритет сообщения
     */
    public static final String COL_NAME_PRIORITY = "priority";

    /**
     * Saved by enum name in the database but by ordinal in a Parcel, so both ends of a Parcel must
     * share the same MailPriority constant order.
     */
    @DatabaseField(columnName = COL_NAME_PRIORITY, dataType = DataType.ENUM_STRING)
    private MailPriority mPriority;
    /**
     * Флаг, показывающий что содержимое сообщения было загружено
     */
    public static final String COL_NAME_HAS_CONTENT = "has_content";

    @DatabaseField(columnName = COL_NAME_HAS_CONTENT)
    private boolean mHasContent;
    /**
     * ID папки, в которой сообщение находится
     */
    public static final String COL_NAME_FOLDER_ID = "mFolder";

    /**
     * Plain long folder id with no foreign key; it is 0 until setFolderId is called.
     */
    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolder;
    /**
     * Поле для хранения битмаски локальных изменений сообщений
     */
    public static final String COL_NAME_LOCAL_CHANGES_BITMASK = "changes";

    /**
     * Starts at 0, meaning no change bits are set.
     */
    @SuppressWarnings("CanBeFinal")
    @DatabaseField(columnName = COL_NAME_LOCAL_CHANGES_BITMASK)
    private int mLocalChangesBitmask = 0;
    /**
     * Поле для хранения ID письма в цепочке писем
     */
    public static final String COL_NAME_MAIL_THREAD = "mail_thread_id";

    /**
     * Null when no thread id was given.
     */
    @DatabaseField(columnName = COL_NAME_MAIL_THREAD)
    @Nullable
    private String mMailThreadId;
    /**
     * Ссылка на фильтр, по фильтру было получено сообщение
     */
    private MailboxSearch mMailboxSearch;

    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    /**
     * Defaults to NO_CATEGORIES for new objects, but the Parcel constructor turns a written -1
     * into null and setTransactionCategory also accepts null.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;
    /**
     * Время отправки сообщения
     */
    public static final String COL_NAME_SEND_DATE = "send_date";
    @DatabaseField(columnName = COL_NAME_SEND_DATE)
    private long mSendDate;

    /**
     * Время до которого письмо отложено.
     */
    public static final String COL_NAME_SNOOZE_DATE = "snooze_date";
    /**
     * Plain long column; hasReminder passes this value to RemindState.fromCurTime.
     */
    @DatabaseField(columnName = COL_NAME_SNOOZE_DATE)
    private long mSnoozeDate;

    /**
     * Поле, показывающее флаг рассылки
     */
    public static final String COL_NAME_IS_NEWSLETTER = "is_newsletter";

    @DatabaseField(columnName = MailMessage.COL_NAME_IS_NEWSLETTER)
    private boolean mIsNewsletter;

    /**
     * Значение строки метаданных.
     */
    public static final String COL_NAME_META_MAIL_PAYMENTS = "meta_mail_payments";

    /**
     * The column may not be null: the field starts as "[]", and setMailPaymentsMeta and the Parcel
     * constructor both replace null or empty input with "[]", which lets hashCode and equals call
     * it without null checks.
     */
    @DatabaseField(columnName = MailMessage.COL_NAME_META_MAIL_PAYMENTS, canBeNull = false)
    @NonNull
    private String mMailPaymentsMeta = "[]";

    private static final long serialVersionUID = -5452403382760463214L;
    private static final String MAIL_MSG_META = "{from STUB},";

    /**
     * Diagnostic text about where the object came from, shown by NonComparableMessageException; it
     * starts as "{default}", the Parcel constructor and stub replace it, and mapFrom copies it.
     * Being transient it is skipped by Java serialization and is null on a deserialized object,
     * because field initializers do not run then.
     */
    private transient String mMetaData = "{default}";
    /**
     * Parsed sender and recipients, rebuilt by setFrom and setTo; mapFrom shares these references
     * with the copy instead of making new ones.
     */
    private ParsedAddress mParsedFrom;
    private ParsedAddress mParsedTo;

    /**
     * ORMLite builds rows through a no-arg constructor; both parsed addresses start from null
     * input so getParsedFrom and getParsedTo return an object before setFrom or setTo is called.
     */
    public MailMessage() {
        mParsedFrom = new ParsedAddress(null);
        mParsedTo = new ParsedAddress(null);
    }

    /**
     * Field initializers ("{default}" metadata, "[]" payments, bitmask 0, NO_CATEGORIES) run
     * first, then mapFrom overwrites all of them with the source's values.
     */
    public MailMessage(final MailMessage src) {
        mapFrom(src, this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together.
     */
    MailMessage(Parcel in) {
        this._id = in.readInt();
        this.mId = in.readString();
        // For server id "abc" and database id 5 this gives "{from PARCELABLE},server_id = abc;
        // db_id = 5;".
        this.mMetaData = "{from PARCELABLE},server_id = " + this.mId + "; db_id = " + this._id + ";";
        this.accountName = in.readString();
        this.mIsFlagged = in.readByte() != 0;
        this.mHasAttaches = in.readByte() != 0;
        this.mIsNew = in.readByte() != 0;
        this.mIsForwarded = in.readByte() != 0;
        this.mIsReplied = in.readByte() != 0;
        this.mAuthor = in.readString();
        this.mSubject = in.readString();
        this.mSubjectIndex = in.readString();
        this.mSnippet = in.readString();
        this.mSnippetIndex = in.readString();
        long tmpMDate = in.readLong() ;
        // -1 is the marker writeToParcel writes for a null date.
        this.mDate = tmpMDate == -1 ? null : new Date(tmpMDate);
        // Goes through the setters so the parsed addresses are rebuilt; the index read on the next
        // line then overwrites the index the setter computed with the value that was sent.
        this.setFrom(in.readString());
        this.mFromFullIndex = in.readString();
        this.setTo(in.readString());
        this.mToFullIndex = in.readString();
        int tmpMPriority = in.readInt();
        // -1 marks null; any other value is an ordinal and indexes MailPriority.values() directly.
        this.mPriority = tmpMPriority == -1 ? null : MailPriority.values()[tmpMPriority];
        this.mHasContent = in.readByte() != 0;
        this.mFolder = in.readLong();
        this.mLocalChangesBitmask = in.readInt();
        this.mMailThreadId = in.readString();
        // Uses MailboxSearch's class loader so the nested Parcelable can be created; null comes
        // back when null was written.
        this.mMailboxSearch = in.readParcelable(MailboxSearch.class.getClassLoader());
        final int transactionCategoryOrdinal = in.readInt();
        this.mTransactionCategory = transactionCategoryOrdinal != -1
                ? MailItemTransactionCategory.values()[transactionCategoryOrdinal] : null;
        this.mSendDate = in.readLong();
        this.mSnoozeDate = in.readLong();
        this.mIsNewsletter = in.readByte() != 0;
        final String metaMailPayments = in.readString();
        // A null string from the parcel becomes "[]" so the field stays non-null.
        this.mMailPaymentsMeta = metaMailPayments == null ? "[]" : metaMailPayments;
    }

    public void setHasContent(boolean hasContent) {
        this.mHasContent = hasContent;
    }

    public boolean hasContent() {
        return mHasContent;
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer id) {
        _id = id;
    }

    /**
     * Cuts the string at its last space and drops the rest: "see you tomorrow" becomes "see you",
     * a string with no space comes back unchanged, and null passes through. Because setSnippet
     * calls this before normalizing, the last word of a snippet does not reach the snippet index.
     */
    private String trimLastSpace(final String str) {
        if (null != str) {
            final String temp = str.lastIndexOf(' ') == -1 ?
                    str : str.substring(0, str.lastIndexOf(' '));
            return temp;
        }
        return str;
    }

    /**
     * A string longer than MAX_SUBJECT_LENGTH is cut to its first 1000 chars plus "...", so a
     * 1500-char subject becomes 1003 chars; a string of exactly 1000 chars, or null, is returned
     * as is.
     */
    private String getTrimmedValue(final String body) {
        String shortenBody = body;
        if (null != body && body.length() > MAX_SUBJECT_LENGTH) {
            shortenBody = body.substring(0, MAX_SUBJECT_LENGTH) + "...";
        }

        return shortenBody;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttaches;
    }

    public void setHasAttaches(final boolean hasAttaches) {
        mHasAttaches = hasAttaches;
    }

    @Deprecated
    public String getAuthor() {
        return mAuthor;
    }

    @Deprecated
    public void setAuthor(final String author) {
        mAuthor = author;
    }

    @Override
    public Date getDate() {
        // A null date is reported as the epoch (time 0), not as null, and a new Date is built each
        // time so callers cannot change the stored one.
        long time = mDate != null ? mDate.getTime() : 0;
        return new Date(time);
    }

    public void setDate(final Date date) {
        // Keeps its own copy of the given Date; passing null throws NullPointerException.
        this.mDate = new Date(date.getTime());
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(final String subject) {
        mSubject = getTrimmedValue(subject);
        // The index is built from the already cut subject, so it matches the stored value.
        mSubjectIndex = SearchLocalCommand.normalizeQuery(mSubject);
    }

    /**
     * Нужно для реализации интерфейса {@link MailItem}
     *
     * @return Возвращает флаг сообщения
     */
    @Override
    public boolean isFlagged() {
        return mIsFlagged;
    }

    /**
     * Нужно для реализации интерфейса {@link MailItem}
     *
     * @return Возвращает флаг пересылки сообщения
     */
    @Override
    public boolean isForwarded() {
        return mIsForwarded;
    }
    /**
     * Нужно для реализации интерфейса {@link MailItem}
     *
     * @return Возвращает флаг прочтения сообщения
     */
    @Override
    public boolean isUnread() {
        return mIsNew;
    }

    /**
     * Нужно для реализации интерфейса {@link MailItem}
     *
     * @return Возвращает флаг ответа на сообщение
     */
    @Override
    public boolean isReplied() {
        return mIsReplied;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(@Nullable MailItemTransactionCategory category) {
        mTransactionCategory = category;
    }

    /**
     * Uses the usual 31-multiplier scheme: booleans add 1231 or 1237, and longs are folded by
     * xoring their upper 32 bits into the lower ones. Recipients, snippet, send date, hasContent
     * and the search filter take no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
        result = prime * result + ((mAuthor == null) ? 0 : mAuthor.hashCode());
        result = prime * result + ((mDate == null) ? 0 : mDate.hashCode());
        result = prime * result + (mHasAttaches ? 1231 : 1237);
        result = prime * result + ((from == null) ? 0 : from.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + (mIsFlagged ? 1231 : 1237);
        result = prime * result + (mIsForwarded ? 1231 : 1237);
        result = prime * result + (mIsNew ? 1231 : 1237);
        result = prime * result + (mIsReplied ? 1231 : 1237);
        result = prime * result + (int)(mFolder ^ mFolder >>> 32);
        result = prime * result + ((mPriority != null) ? mPriority.hashCode() : 0);
        result = prime * result + ((getSubject() == null) ? 0 : getSubject().hashCode());
        result = prime * result + ((mMailThreadId == null) ? 0 : mMailThreadId.hashCode());
        result = prime * result + (mLocalChangesBitmask ^ mLocalChangesBitmask >>> 31);
        result = prime * result + ((mTransactionCategory != null) ? mTransactionCategory.hashCode() : 0);
        result = prime * result + (mIsNewsletter ? 1231 : 1237);
        result = prime * result + (int)(mSnoozeDate ^ mSnoozeDate >>> 32);
        result = prime * result + mMailPaymentsMeta.hashCode();
        return result;
    }

    /**
     * Checks fields one by one and returns false at the first mismatch; recipients, snippet, send
     * date, hasContent and the search filter are not compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof MailMessage)) {
            return false;
        }

        final MailMessage that = (MailMessage) o;

        if (accountName == null) {
            if (that.accountName != null) {
                return false;
            }
        } else if (!accountName.equals(that.accountName)) {
            return false;
        }
        if (mAuthor == null) {
            if (that.mAuthor != null) {
                return false;
            }
        } else if (!mAuthor.equals(that.mAuthor)) {
            return false;
        }
        if (mDate == null) {
            if (that.mDate != null) {
                return false;
            }
        } else if (!mDate.equals(that.mDate)) {
            return false;
        }
        if (mHasAttaches != that.mHasAttaches) {
            return false;
        }
        if (mFolder != that.mFolder) {
            return false;
        }
        if (from == null) {
            if (that.from != null) {
                return false;
            }
        } else if (!from.equals(that.from)) {
            return false;
        }
        if (mMailThreadId == null) {
            if (that.mMailThreadId != null) {
                return false;
            }
        } else if (!mMailThreadId.equals(that.mMailThreadId)) {
            return false;
        }
        if (mId == null) {
            if (that.mId != null) {
                return false;
            }
        } else if (!mId.equals(that.mId)) {
            return false;
        }
        if (mIsFlagged != that.mIsFlagged) {
            return false;
        }
        if (mIsForwarded != that.mIsForwarded) {
            return false;
        }
        if (mIsNew != that.mIsNew) {
            return false;
        }
        if (mIsReplied != that.mIsReplied) {
            return false;
        }
        if (mPriority != that.mPriority) {
            return false;
        }
        if (mTransactionCategory != that.mTransactionCategory) {
            return false;
        }
        if (mIsNewsletter != that.mIsNewsletter) {
            return false;
        }
        if (mSubject == null) {
            if (that.getSubject() != null) {
                return false;
            }
        } else if (!(getSubject().equals(that.getSubject())
                && getLocalChangesBitmask() == that.getLocalChangesBitmask())) {
            return false;
        }
        if (mSnoozeDate != that.mSnoozeDate) {
            return false;
        }
        if (!mMailPaymentsMeta.equals(that.mMailPaymentsMeta)) {
            return false;
        }

        return true;
    }

    @Override
    public void setFlagged(boolean isFlagged) {
        mIsFlagged = isFlagged;
    }

    @Override
    public void setUnread(boolean isUnread) {
        mIsNew = isUnread;
    }

    public void setForwarded(boolean isForwarded) {
        mIsForwarded = isForwarded;
    }

    public void setReplied(boolean isReplied) {
        mIsReplied = isReplied;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public static Uri getContentUri() {
        return getContentUri("any");
    }

    public static Uri getContentUri(final String account) {
        return Uri.withAppendedPath(CONTENT_URI, (account + '/' + CONTENT_URI_PATH));
    }
    /**
     * Возвращает контент-урл адрес ресурса, на который указывает ID папки
     * @param account Имя аккаунта
     * @param id ID папки
     */
    public static Uri getContentUri(String account, long id) {
        // Unlike the other overloads, this one starts from UriMapper's folder URI for the account
        // and appends the numeric id to it.
        return ContentUris.withAppendedId(UriMapper.getFolderContentUri(account), id);
    }

    public static Uri getContentUri(String account, String id) {
        // Adds the message's server id as a further segment, e.g. .../account/box/mail/123.
        return Uri.withAppendedPath(MailMessage.getContentUri(account), id);
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists only a few fields, enough to identify a message in logs.
        final StringBuilder builder = new StringBuilder();
        builder.append("MailMessage{")
               .append("mId='").append(mId).append('\'')
               .append(", mIsForwarded='").append(mIsForwarded).append('\'')
               .append(", mIsReplied='").append(mIsReplied).append('\'')
               .append(", mSubject='").append(mSubject).append('\'')
               .append(", mDate=").append(mDate)
               .append(", mThreadId=").append(mMailThreadId)
               .append(", mFolder=").append(mFolder)
               .append('}');
        return builder.toString();
    }

    /**
     * Orders by server id in descending string order, since other is compared against this; the
     * comparison is lexicographic, so "9" sorts ahead of "10". A null id raises
     * NullPointerException, which is rethrown as NonComparableMessageException carrying the other
     * message's metadata.
     */
    @Override
    public int compareTo(final MailMessage other) {
        // for sorting from last to first
        try {
            return other.getId().compareTo(getId());
        } catch (final NullPointerException ex) {
            throw new NonComparableMessageException(ex, other.getMetaData());
        }
    }

    /**
     * Устанавливает значение (идентификатор) родительской папки
     * @param folderId, который будет установлен для текущего сообщения
     */
    public void setFolderId(long folderId) {
        mFolder = folderId;
    }
    /**
     * Возвращает значение (идентификатор) родительской папки
     * @return id папки, являющейся родительской для данного сообщения
     */
    @Override
    public long getFolderId() {
        return mFolder;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }
    public void setSnippet(String snippet){
        mSnippet = snippet;
        // The index drops the last word through trimLastSpace, while mSnippet keeps the full text.
        mSnippetIndex = SearchLocalCommand.normalizeQuery(trimLastSpace(snippet));
    }

    @Override
    public MailPriority getPriority() {
        return mPriority;
    }
    public void setPriority(MailPriority priority){
        mPriority = priority;
    }


    @Override
    public ParsedAddress getParsedFrom() {
        return mParsedFrom;
    }
    /**
     * Raw header string, normalized search index and parsed form are updated together; the Parcel
     * constructor and ORMLite's useGetSet path both depend on this.
     */
    public void setFrom(String from){
        this.from = from;
        mFromFullIndex = SearchLocalCommand.normalizeQuery(from);
        mParsedFrom = new ParsedAddress(this.from);
    }
    @Override
    public ParsedAddress getParsedTo() {
        return mParsedTo;
    }
    public void setTo(String to){
        this.to = to;
        mToFullIndex = SearchLocalCommand.normalizeQuery(to);
        mParsedTo = new ParsedAddress(this.to);
    }

    /**
     * Возвращает значение битмаски локальных изменений сообщений
     * @return int готовое значение битмаски
     */
    public int getLocalChangesBitmask() {
        return mLocalChangesBitmask;
    }

    /**
     * Устанавливает значение битмаски локальных изменений сообщений
     */
    public void setLocalChangesBitmask(int localChangesBitmask) {
        mLocalChangesBitmask = localChangesBitmask;
    }

    /**
     * Устанавливает (при наличии в ответе ) внешний идентификатор цепочки писем
     * @param threadId, если есть
     */
    public void setMailThreadId(String threadId){
        mMailThreadId = threadId;
    }
    /**
     * Возвращает (при наличии в ответе) внешний идентификатор цепочки писем, к которой
     * относится данное сообщение
     * @return String, номер цепочки писем или null, если данных нет
     */
    @Override
    @Nullable
    public String getMailThreadId() {
        return mMailThreadId;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getFrom() {
        return from;
    }

    /**
     * Возвращает фильтр, на основе которого получено данное сообщение
     * @return MailboxSearch
     */
    public MailboxSearch getMailboxSearch() {
        return mMailboxSearch;
    }
    /**
     * Устанавливает ссылку на фильтр, на основе которого получено данное сообщение
     * @param mailboxSearch, фильтр
     */
    public void setMailboxSearch(MailboxSearch mailboxSearch) {
        mMailboxSearch = mailboxSearch;
    }

    /**
     * Builds an empty message tagged as a stub; because nothing is set yet its metadata reads
     * "{from STUB},server_id = null; db_id = 0;".
     */
    public static MailMessage stub() {
        final MailMessage mailMessage = new MailMessage();
        mailMessage.setMetaData("{from STUB},server_id = " + mailMessage.getId()
                + "; db_id = " + mailMessage.getGeneratedId() + ";");
        return mailMessage;
    }

    @Override
    public String getMailMessageId() {
        return getId();
    }

    String getSnippetIndex() {
        return mSnippetIndex;
    }

    String getSubjectIndex() {
        return mSubjectIndex;
    }

    String getFromFullIndex() {
        return mFromFullIndex;
    }

    String getToFullIndex() {
        return mToFullIndex;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    public String getMetaData() {
        return mMetaData;
    }

    @Override
    public boolean isNewsletter() {
        return mIsNewsletter;
    }

    @Override
    public MailItem.RemindState hasReminder() {
        // No reminder flag is stored; the state is computed from the snooze time alone by
        // RemindState.fromCurTime.
        return MailItem.RemindState.fromCurTime(mSnoozeDate);
    }

    public void setNewsletter(final boolean isNewsletter) {
        mIsNewsletter = isNewsletter;
    }

    @Override
    public void mapFrom(final MailMessage from, final MailMessage to) {
        to._id = from.getGeneratedId();
        to.mId = from.getId();
        to.accountName = from.getAccountName();
        to.mIsFlagged = from.isFlagged();
        to.mHasAttaches = from.hasAttach();
        to.mIsNew = from.isUnread();
        to.mIsForwarded = from.isForwarded();
        to.mIsReplied = from.isReplied();
        to.mAuthor = from.getAuthor();
        to.mSubject = from.mSubject;
        to.mSubjectIndex = from.mSubjectIndex;
        to.mSnippet = from.mSnippet;
        to.mSnippetIndex = from.mSnippetIndex;
        to.from = from.from;
        to.mParsedFrom = from.mParsedFrom;
        to.mFromFullIndex = from.mFromFullIndex;
        to.to = from.to;
        to.mParsedTo = from.mParsedTo;
        to.mToFullIndex = from.mToFullIndex;
        // getDate would turn null into the epoch, so null is checked first to keep it null;
        // otherwise the target gets its own Date copy.
        to.mDate = from.mDate == null ? null : from.getDate();
        to.mPriority = from.getPriority();
        to.mHasContent = from.hasContent();
        to.mFolder = from.getFolderId();
        to.mLocalChangesBitmask = from.getLocalChangesBitmask();
        to.mMailThreadId = from.getMailThreadId();
        to.mMailboxSearch = from.mMailboxSearch == null ? to.mMailboxSearch : from.mMailboxSearch;
        to.mTransactionCategory = from.mTransactionCategory;
        to.mSendDate = from.mSendDate;
        to.mSnoozeDate = from.mSnoozeDate;
        to.mIsNewsletter = from.mIsNewsletter;
        to.mMetaData = from.mMetaData;
        to.mMailPaymentsMeta = from.mMailPaymentsMeta;
    }

    /**
     * Извлекает id-шники из списка сообщений
     *
     * @param messages - список сообщений
     * @return - список Id-шников
     */
    public static List<String> extractIds(final List<MailMessage> messages) {
        // Keeps list order and adds null ids as null entries; a null list throws
        // NullPointerException.
        final List<String> ids = new ArrayList<String>(messages.size());
        for (MailMessage msg : messages) {
            ids.add(msg.getId());
        }
        return ids;
    }

    /**
     * Описывает содержимое этого параметра, необходимо для парсинга в {@link Parcelable} объекта
     *
     * @see {@link #CREATOR}, {@link #MailMessage(Parcel)}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Записывает содержимое сообщения в parcel
     *
     * @param parcel - ссылка на parcel, в который кладется содержимое
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Write order must match the Parcel constructor field by field; a null date, priority or
        // category is written as -1, and booleans go as bytes 1 or 0.
        parcel.writeInt(this._id);
        parcel.writeString(this.mId);
        parcel.writeString(this.accountName);
        parcel.writeByte((byte) (this.mIsFlagged ? 1 : 0));
        parcel.writeByte((byte) (this.mHasAttaches ? 1 : 0));
        parcel.writeByte((byte) (this.mIsNew ? 1 : 0));
        parcel.writeByte((byte) (this.mIsForwarded ? 1 : 0));
        parcel.writeByte((byte) (this.mIsReplied ? 1 : 0));
        parcel.writeString(this.mAuthor);
        parcel.writeString(this.mSubject);
        parcel.writeString(this.mSubjectIndex);
        parcel.writeString(this.mSnippet);
        parcel.writeString(this.mSnippetIndex);
        parcel.writeLong(mDate != null ? mDate.getTime() : -1) ;
        parcel.writeString(this.from);
        parcel.writeString(this.mFromFullIndex);
        parcel.writeString(this.to);
        parcel.writeString(this.mToFullIndex);
        parcel.writeInt(this.mPriority == null ? -1 : this.mPriority.ordinal());
        parcel.writeByte((byte) (mHasContent ? 1 : 0));
        parcel.writeLong(this.mFolder);
        parcel.writeInt(this.mLocalChangesBitmask);
        parcel.writeString(this.mMailThreadId);
        // writeParcelable also records the class name, which lets readParcelable recreate the
        // nested filter.
        parcel.writeParcelable(this.mMailboxSearch, 0);
        parcel.writeInt(this.mTransactionCategory != null ? this.mTransactionCategory.ordinal() : -1);
        parcel.writeLong(this.mSendDate);
        parcel.writeLong(this.mSnoozeDate);
        parcel.writeByte((byte) (this.mIsNewsletter ? 1 : 0));
        parcel.writeString(this.mMailPaymentsMeta);
    }

    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    public long getSnoozeDate() {
        return mSnoozeDate;
    }

    public void setSnoozeDate(final long snoozeDate) {
        mSnoozeDate = snoozeDate;
    }

    @NonNull
    @Override
    public String getMailPaymentsMeta() {
        return mMailPaymentsMeta;
    }

    public void setMailPaymentsMeta(@NonNull final String mailPaymentsMeta) {
        // TextUtils.isEmpty is true for both null and "", so either stores "[]" and the field
        // never becomes null.
        if (TextUtils.isEmpty(mailPaymentsMeta)) {
            mMailPaymentsMeta = "[]";
        } else {
            mMailPaymentsMeta = mailPaymentsMeta;
        }
    }

    @Override
    public String getFlagMarkableFieldName() {
        // Markable callers get the column names behind isFlagged and isUnread, so they can address
        // those columns without knowing the field names.
        return COL_NAME_IS_FLAGGED;
    }

    @Override
    public String getReadMarkableFieldName() {
        return COL_NAME_IS_NEW;
    }

    @Override
    public <T> T acceptVisitor(final MailListItemVisitor<T> visitor) {
        // Double dispatch: this picks the visitor's message-specific method and returns its result
        // unchanged.
        return visitor.visitMailMessage(this);
    }
}
