/*
 * Holds one mailbox search filter (text, sender, recipient, subject, flagged/unread/attachment
 * switches, folder, date range, transaction category) and turns it into request parameters, parcel
 * data or visitor callbacks. Builder creates new instances, lower-casing text fields and
 * converting plain Dates into day/month/year value objects; the search fields are final
 * afterwards, while the id and the loaded/server item counts stay mutable. createParams hands the
 * annotated fields to parseGetParams, and the query-value getters turn Booleans and the folder
 * into the string codes that the annotations name by alias. DateCalculatorFactory and
 * DateCalculator shift the date range into second- or millisecond-based bounds for two request
 * formats, and acceptVisitor walks the set criteria in a fixed order.
 */
package ru.pelraro.data.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.network.Param;
import ru.pelraro.network.ServerParamsFactory;

import static ru.pelraro.network.HttpMethod.GET;
import static ru.pelraro.network.HttpMethod.parseGetParams;

/**
 * One object serves as a Parcelable, a Serializable, an ORMLite row keyed by _id and a parameter
 * source. equals and hashCode consider only seven criteria, so two searches that differ only in
 * folder, dates, category, id or counts are equal.
 */
public class MailboxSearch implements Parcelable,Serializable, Comparable<MailboxSearch>, Identifier<Integer>,
        ServerParamsFactory {

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<MailboxSearch> CREATOR = new Creator<MailboxSearch>() {
        @Override
        public MailboxSearch createFromParcel(Parcel in) {
            return new MailboxSearch(in);
        }

        @Override
        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };

    /**
     * Builder's default search text; acceptVisitor treats it like an empty text and skips
     * onSearchText.
     */
    public static final String SEARCH_TEXT_ALL = "*";
    public static final String QUERY_PARAM_FLAG = "q_flag";
    /**
     * The flag and read codes are mirrored: flagged true sends "2" and false sends "1", while
     * unread true sends "2" and false, meaning read only, sends "1".
     */
    public static final String QUERY_PARAM_VALUE_ONLY_FLAGGED = "2";
    public static final String QUERY_PARAM_VALUE_ONLY_UN_FLAGGED = "1";
    public static final String QUERY_PARAM_READ = "q_read";
    public static final String QUERY_PARAM_VALUE_ONLY_READ = "1";
    public static final String QUERY_PARAM_VALUE_ONLY_UNREAD = "2";
    public static final String QUERY_PARAM_WITH_ATTACHMENTS = "q_attach";
    /**
     * Only a positive attachment filter has a code; getWithAttachmentsQueryValue returns null
     * otherwise.
     */
    public static final String QUERY_PARAM_VALUE_ONLY_WITH_ATTACHMENTS = "1";
    public static final String QUERY_PARAM_FROM = "q_from";
    public static final String QUERY_PARAM_TO = "q_to";
    public static final String QUERY_PARAM_SUBJECT = "q_subj";
    public static final String QUERY_PARAM_FOLDER = "q_folder";
    public static final String QUERY_PARAM_SEARCH_TEXT = "q_query";

    /**
     * Fixes the Java serialization identity; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 4364143286930474003L;
    /**
     * Becomes true only in setServerItemsCount. It is neither written to the parcel nor taken over
     * by the copy constructor, so restored or copied searches report false until the count is set
     * again.
     */
    private boolean mIsInitialized = false;

    /**
     * defines a convertion between Tornado and Legacy query parameters for filtering the search results
     * **/
    public enum QueryParamsConverter {

        /**
         * Each constant pairs two legacy string codes with two Boolean values: the positive code
         * maps to true and the negative code to false. For attachments the negative code is null,
         * so false converts to null, and any value other than "1", null included, converts to
         * false.
         */
        READ_UNREAD(QUERY_PARAM_VALUE_ONLY_UNREAD, QUERY_PARAM_VALUE_ONLY_READ, true, false),
        FLAG_UNFLAG(QUERY_PARAM_VALUE_ONLY_FLAGGED, QUERY_PARAM_VALUE_ONLY_UN_FLAGGED, true, false),
        WITH_ATTACH_WITHOUT_ATTACH(QUERY_PARAM_VALUE_ONLY_WITH_ATTACHMENTS, null, true, false);

        private final String mLegacyPositive;
        private final String mLegacyNegative;
        private final boolean mNewApiPositive;
        private final boolean mNewApiNegative;

        QueryParamsConverter(String legacyPositive, String legacyNegative, boolean newApiPositive, boolean newApiNegative) {
            mLegacyPositive = legacyPositive;
            mLegacyNegative = legacyNegative;
            mNewApiPositive = newApiPositive;
            mNewApiNegative = newApiNegative;
        }

        public String getLegacyPositive() {
            return mLegacyPositive;
        }

        public String getLegacyNegative() {
            return mLegacyNegative;
        }

        public boolean isNewApiPositive() {
            return mNewApiPositive;
        }

        public boolean isNewApiNegative() {
            return mNewApiNegative;
        }

        /**
         * Tornado to legacy format
         * */
        public String toLegacyFormat(boolean value) {
            // Example: READ_UNREAD.toLegacyFormat(true) matches the positive Boolean and yields
            // "2"; false yields "1".
            return (value == isNewApiPositive()) ? getLegacyPositive() : getLegacyNegative();
        }

        /**
         * Legacy to Tornado format
         * */
        public boolean toTornadoFormat(String value) {
            // TextUtils.equals accepts null, so a null or unknown code falls through to the
            // negative Boolean: READ_UNREAD.toTornadoFormat("2") gives true, while "1" or "x"
            // gives false.
            return TextUtils.equals(value, getLegacyPositive()) ? isNewApiPositive() : isNewApiNegative();
        }
    }

    /**
     * Immutable start of the date range, stored as day of month, 1-based month and full year, with
     * the fields annotated as GET parameters ddb, dmb and dyb.
     */
    public static class SearchBeginDate implements Parcelable, Serializable, ServerParamsFactory {

        public static final String QUERY_PARAM_BEGIN_DAY = "ddb";
        public static final String QUERY_PARAM_BEGIN_MONTH = "dmb";
        public static final String QUERY_PARAM_BEGIN_YEAR = "dyb";
        private static final long serialVersionUID = 6530982294863723199L;

        @Param(method = GET, name = QUERY_PARAM_BEGIN_DAY)
        private final int mDay;

        @Param(method = GET, name = QUERY_PARAM_BEGIN_MONTH)
        private final int mMonth;

        @Param(method = GET, name = QUERY_PARAM_BEGIN_YEAR)
        private final int mYear;

        /**
         * Reads the three ints in the same day, month, year order that writeToParcel writes them.
         */
        public SearchBeginDate(Parcel in) {
            mDay = in.readInt();
            mMonth = in.readInt();
            mYear = in.readInt();
        }

        /**
         * Private, so outside the parcel path only code inside MailboxSearch, here
         * Builder.getBeginDate, creates values. The month must already be 1-based.
         */
        private SearchBeginDate(int day, int month, int year) {
            mDay = day;
            mMonth = month;
            mYear = year;
        }

        public static final Creator<SearchBeginDate> CREATOR = new Creator<SearchBeginDate>() {
            @Override
            public SearchBeginDate createFromParcel(Parcel in) {
                return new SearchBeginDate(in);
            }

            @Override
            public SearchBeginDate[] newArray(int size) {
                return new SearchBeginDate[size];
            }
        };

        @Override
        public List<NameValuePair> createParams() {
            // Delegates to parseGetParams with this nested object, the same helper
            // MailboxSearch.createParams uses.
            return parseGetParams(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mDay);
            dest.writeInt(mMonth);
            dest.writeInt(mYear);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SearchBeginDate that = (SearchBeginDate) o;

            // Value equality over day, month and year, matching the fields hashCode combines.
            if (mDay != that.mDay) {
                return false;
            }
            if (mMonth != that.mMonth) {
                return false;
            }
            return mYear == that.mYear;
        }

        @Override
        public int hashCode() {
            int result = mDay;
            result = 31 * result + mMonth;
            result = 31 * result + mYear;
            return result;
        }

        /**
         * Builds local midnight of the stored day through the deprecated Date constructor, which
         * takes years since 1900 and a 0-based month, so month 1 becomes index 0. Out-of-range
         * parts are normalized by Date; for example, day 32 of month 1 rolls into month 2.
         */
        public Date getDate() {
            @SuppressWarnings("deprecation")
            Date date = new Date(mYear - 1900, mMonth - 1, mDay);
            return date;
        }
    }

    @SuppressWarnings("NullableProblems")
    public static class SearchEndDate implements Parcelable, Serializable, ServerParamsFactory {

        public static final String QUERY_PARAM_END_DAY = "dde";
        public static final String QUERY_PARAM_END_MONTH = "dme";
        public static final String QUERY_PARAM_END_YEAR = "dye";
        private static final long serialVersionUID = 773968667923721304L;

        @Param(method = GET, name = QUERY_PARAM_END_DAY)
        private final int mDay;

        @Param(method = GET, name = QUERY_PARAM_END_MONTH)
        private final int mMonth;

        @Param(method = GET, name = QUERY_PARAM_END_YEAR)
        private final int mYear;

        public SearchEndDate(Parcel in) {
            mDay = in.readInt();
            mMonth = in.readInt();
            mYear = in.readInt();
        }

        private SearchEndDate(int day, int month, int year) {
            mDay = day;
            mMonth = month;
            mYear = year;
        }

        public static final Creator<SearchEndDate> CREATOR = new Creator<SearchEndDate>() {
            @Override
            public SearchEndDate createFromParcel(Parcel in) {
                return new SearchEndDate(in);
            }

            @Override
            public SearchEndDate[] newArray(int size) {
                return new SearchEndDate[size];
            }
        };

        @Override
        public List<NameValuePair> createParams() {
            return parseGetParams(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mDay);
            dest.writeInt(mMonth);
            dest.writeInt(mYear);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SearchEndDate that = (SearchEndDate) o;

            if (mDay != that.mDay) {
                return false;
            }
            if (mMonth != that.mMonth) {
                return false;
            }
            return mYear == that.mYear;
        }

        @Override
        public int hashCode() {
            int result = mDay;
            result = 31 * result + mMonth;
            result = 31 * result + mYear;
            return result;
        }

        public Date getDate() {
            @SuppressWarnings("deprecation")
            Date date = new Date(mYear - 1900, mMonth - 1, mDay);
            return date;
        }

        /**
         * Returns the last millisecond of the end day in the default time zone: the midnight from
         * getDate is moved to 23:59:59.999, so a check with <= against it includes the whole day.
         */
        public Date getLastDateMillisecondTime() {
            Calendar c = Calendar.getInstance();
            c.setTime(getDate());
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            return c.getTime();
        }
    }

    /**
     * Calls the visitor once for each set criterion in a fixed order: text, from, to, subject,
     * flagged, unread, attachments, folder, date range, category. It then calls onVisitComplete in
     * every case and returns the same visitor, so a caller can read its result in one expression.
     */
    public <T extends Visitor> T acceptVisitor(T visitor) {
        // Text equal to "*" or empty means no text filter, so a search from a default Builder
        // triggers no onSearchText.
        if (!SEARCH_TEXT_ALL.equals(mSearchText) && !TextUtils.isEmpty(mSearchText)) {
            visitor.onSearchText(mSearchText);
        }

        if (!TextUtils.isEmpty(mFrom)) {
            visitor.onSearchFrom(mFrom);
        }

        if (!TextUtils.isEmpty(mTo)) {
            visitor.onSearchTo(mTo);
        }

        if (!TextUtils.isEmpty(mSubject)) {
            visitor.onSearchSubject(mSubject);
        }

        // Only TRUE triggers the callback; null and FALSE both skip it, so the visitor never sees
        // a "not flagged" or "read only" filter, even though getFlagQueryValue and
        // getUnreadQueryValue encode those.
        if (mFlagged != null && mFlagged) {
            visitor.onSearchFlagged();
        }

        if (mUnread != null && mUnread) {
            visitor.onSearchUnread();
        }

        if (mWithAttachments != null && mWithAttachments) {
            visitor.onSearchWithAttachments();
        }

        if (mMailBoxFolder != null) {
            visitor.onSearchFolder(mMailBoxFolder);
        }

        // When only one of the two dates is set, the range is skipped entirely.
        if (mBeginDate != null && mEndDate != null) {
            visitor.onSearchBetweenDates(mBeginDate, mEndDate);
        }

        if (mTransactionCategory != null) {
            visitor.onSearchTransactionCategory(mTransactionCategory);
        }

        visitor.onVisitComplete();

        return visitor;
    }

    /**
     * Receives the criteria of one search; implementations collect them between the first callback
     * and onVisitComplete, which acceptVisitor always calls last.
     */
    public interface Visitor {

        void onSearchText(String text);

        void onSearchFrom(String from);

        void onSearchTo(String to);

        void onSearchSubject(String subject);

        void onSearchFlagged();

        void onSearchUnread();

        void onSearchWithAttachments();

        void onSearchFolder(MailBoxFolder folder);

        void onSearchTransactionCategory(MailItemTransactionCategory category);

        void onSearchBetweenDates(SearchBeginDate beginDate, SearchEndDate endDate);

        void onVisitComplete();

    }

    /**
     * ORMLite generates this id when the row is created; it stays 0 until then. compareTo and the
     * parcel both use it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int _id;

    /**
     * Lower-cased by the Builder, and "*" by default.
     */
    @Param(method = GET, name = QUERY_PARAM_SEARCH_TEXT)
    private final String mSearchText;

    /**
     * Nullable three-state value where null means no filter; the alias names getFlagQueryValue,
     * which turns it into "2" or "1".
     */
    @Param(method = GET, name = QUERY_PARAM_FLAG, isRequired = true, alias = "getFlagQueryValue")
    private final Boolean mFlagged;

    /**
     * Null means no filter, true asks for unread and false for read only; getUnreadQueryValue
     * encodes these values.
     */
    @Param(method = GET, name = QUERY_PARAM_READ, isRequired = true, alias = "getUnreadQueryValue")
    private final Boolean mUnread;

    /**
     * The Builder only ever sets null or true here; the alias getter returns "1" for true and null
     * otherwise.
     */
    @Param(method = GET, name = QUERY_PARAM_WITH_ATTACHMENTS, isRequired = true, alias = "getWithAttachmentsQueryValue")
    private final Boolean mWithAttachments;

    @Param(method = GET, name = QUERY_PARAM_FROM)
    private final String mFrom;

    @Param(method = GET, name = QUERY_PARAM_TO)
    private final String mTo;

    @Param(method = GET, name = QUERY_PARAM_SUBJECT)
    private final String mSubject;

    /**
     * Marked COMPLEX_OBJECT with no name; the nested object carries its own three annotated
     * parameter names.
     */
    @Param(method = GET, type = Param.Type.COMPLEX_OBJECT)
    private final SearchBeginDate mBeginDate;

    @Param(method = GET, type = Param.Type.COMPLEX_OBJECT)
    private final SearchEndDate mEndDate;

    /**
     * The alias getFolderQueryValue gives the folder id as a decimal string, or null when no
     * folder is set.
     */
    @Param(method = GET, name = QUERY_PARAM_FOLDER, isRequired = true, alias = "getFolderQueryValue")
    private final MailBoxFolder mMailBoxFolder;

    private MailItemTransactionCategory mTransactionCategory;
    /**
     * Counters stored alongside the criteria; setting the server count also marks the search
     * initialized.
     */
    private int mLoadedItemsCount = 0;
    private int mServerItemsCount = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them, and readValue restores null
     * Booleans. The transaction category is not part of the parcel, so it comes back null.
     */
    MailboxSearch(Parcel in) {
        _id = in.readInt();
        mSearchText = in.readString();
        mFlagged = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUnread = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mWithAttachments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mFrom = in.readString();
        mTo = in.readString();
        mSubject = in.readString();
        mMailBoxFolder = in.readParcelable(MailBoxFolder.class.getClassLoader());
        mLoadedItemsCount = in.readInt();
        mServerItemsCount = in.readInt();
        mBeginDate = in.readParcelable(SearchBeginDate.class.getClassLoader());
        mEndDate = in.readParcelable(SearchEndDate.class.getClassLoader());
    }


    /**
     * THIS CONSTRUCTOR IS ONLY USED FOR BUILDER
     */
    private MailboxSearch(Builder builder) {
        // Copies the criteria from the builder, whose date getters turn the stored Dates into
        // day/month/year objects at this point; _id and the counters keep their defaults.
        mSearchText = builder.mSearchText;
        mFlagged = builder.mFlagged;
        mUnread = builder.mUnread;
        mWithAttachments = builder.mWithAttachments;
        mFrom = builder.mFrom;
        mTo = builder.mTo;
        mSubject = builder.mSubject;
        mMailBoxFolder = builder.mFolderId;
        mBeginDate = builder.getBeginDate();
        mEndDate = builder.getEndDate();
        mTransactionCategory = builder.mTransactionCategory;
    }

    /**
     * THIS CONSTRUCTOR IS ONLY FOR COPY.
     * IT DOES NOT COPY _Id
     * */
    public MailboxSearch(MailboxSearch copySourceSearch) {
        // References to folder, dates and category are shared, not duplicated, and the counters
        // are copied; _id stays 0 and mIsInitialized stays false.
        mSearchText = copySourceSearch.mSearchText;
        mFlagged = copySourceSearch.mFlagged;
        mUnread = copySourceSearch.mUnread;
        mWithAttachments = copySourceSearch.mWithAttachments;
        mFrom = copySourceSearch.mFrom;
        mTo = copySourceSearch.mTo;
        mSubject = copySourceSearch.mSubject;
        mBeginDate = copySourceSearch.mBeginDate;
        mEndDate = copySourceSearch.mEndDate;
        mMailBoxFolder = copySourceSearch.mMailBoxFolder;
        mTransactionCategory = copySourceSearch.mTransactionCategory;
        mLoadedItemsCount = copySourceSearch.mLoadedItemsCount;
        mServerItemsCount = copySourceSearch.mServerItemsCount;
    }

    public MailboxSearch copy() {
        // Unlike the copy constructor, this also carries the id, so the result refers to the same
        // stored row; mIsInitialized is still false on the copy.
        MailboxSearch copy = new MailboxSearch(this);
        copy._id = _id;
        return copy;
    }

    public boolean isInitialized(){
        return mIsInitialized;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getSubject() {
        return mSubject;
    }

    public MailBoxFolder getMailBoxFolder() {
        return mMailBoxFolder;
    }

    public Boolean getFlagged() {
        return mFlagged;
    }

    public Boolean getUnread() {
        return mUnread;
    }

    public Boolean getWithAttachments() {
        return mWithAttachments;
    }

    public SearchBeginDate getBeginDate() {
        return mBeginDate;
    }

    public SearchEndDate getEndDate() {
        return mEndDate;
    }

    @Nullable
    public String getTransactionCategoryQueryValue() {
        // Uses the category's toString, or null when no category is set.
        return mTransactionCategory == null ? null : mTransactionCategory.toString();
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    @Nullable
    public String getFlagQueryValue() {
        // Nested ternary: null stays null, true maps to "2" and false to "1".
        return mFlagged == null ? null: mFlagged ? QUERY_PARAM_VALUE_ONLY_FLAGGED : QUERY_PARAM_VALUE_ONLY_UN_FLAGGED;
    }

    @Nullable
    public String getUnreadQueryValue() {
        // Example: unread true gives "2" and false gives "1", the same mapping as
        // QueryParamsConverter.READ_UNREAD.
        return mUnread == null ? null: mUnread ? QUERY_PARAM_VALUE_ONLY_UNREAD : QUERY_PARAM_VALUE_ONLY_READ;
    }

    @Nullable
    public String getFolderQueryValue() {
        return mMailBoxFolder ==null ? null : String.valueOf(mMailBoxFolder.getId());
    }

    @Nullable
    public String getWithAttachmentsQueryValue() {
        // A false value is treated like null, since no code for "without attachments" is defined.
        return mWithAttachments != null && mWithAttachments ? QUERY_PARAM_VALUE_ONLY_WITH_ATTACHMENTS : null;
    }

    /**
     * Collects criteria through chained setters. Unset Boolean filters stay null, meaning no
     * filter, and the search text starts as "*".
     */
    public static class Builder {
        private String mSearchText = "*";
        private Boolean mFlagged = null;
        private Boolean mUnread = null;
        private Boolean mWithAttachments = null;
        private String mFrom = null;
        private String mTo = null;
        private String mSubject = null;
        private Date mBeginDate = null;
        private Date mEndDate = null;
        private MailBoxFolder mFolderId;
        private MailItemTransactionCategory mTransactionCategory;

        public Builder setSearchText(String searchText) {
            // Text setters lower-case with the default locale and keep null as null.
            mSearchText = toLowerCase(searchText);
            return this;
        }

        /**
         * Takes a primitive, so once this is called the filter is true or false; this builder has
         * no way back to null.
         */
        public Builder setFlagged(boolean isFlagged) {
            mFlagged = isFlagged;
            return this;
        }

        public Builder setUnread(boolean isUnread) {
            mUnread = isUnread;
            return this;
        }

        public Builder setFrom(String from) {
            mFrom = toLowerCase(from);
            return this;
        }

        public Builder setTo(String to) {
            mTo = toLowerCase(to);
            return this;
        }

        public Builder setSubject(String subject) {
            mSubject = toLowerCase(subject);
            return this;
        }


        /**
         * Can only turn the filter on.
         */
        public Builder setWithAttachments() {
            mWithAttachments = true;
            return this;
        }

        public Builder setFolder(MailBoxFolder folderId) {
            mFolderId = folderId;
            return this;
        }

        public Builder setBeginDate(Date beginDate) {
            // Stores a copy, so later changes to the caller's Date do not alter this builder.
            mBeginDate = beginDate == null? null : copyDate(beginDate);
            return this;
        }

        public Builder setEndDate(Date endDate) {
            mEndDate = endDate == null? null : copyDate(endDate);
            return this;
        }

        public Builder setTransactionCategory(MailItemTransactionCategory mTransactionCategory) {
            this.mTransactionCategory = mTransactionCategory;
            return this;
        }

        public MailboxSearch build() {
            return new MailboxSearch(this);
        }

        private String toLowerCase(String string){
            return string==null ? null :  string.toLowerCase();
        }

        /**
         * Reads the deprecated local-time fields of the stored Date: day of month as is, month
         * plus 1 and year plus 1900, dropping the time of day. The MailboxSearch constructor calls
         * this, so each build makes a fresh object.
         */
        public SearchBeginDate getBeginDate() {
            if (mBeginDate == null) {
                return null;
            }

            int day = mBeginDate.getDate();
            int month = mBeginDate.getMonth() + 1;
            //noinspection deprecation
            int year = mBeginDate.getYear() + 1900;

            return new SearchBeginDate(day, month, year);
        }

        public SearchEndDate getEndDate() {
            if (mEndDate == null) {
                return null;
            }

            int day = mEndDate.getDate();
            int month = mEndDate.getMonth() + 1;
            //noinspection deprecation
            int year = mEndDate.getYear() + 1900;

            return new SearchEndDate(day, month, year);
        }

    }


    // <editor-fold desc = "PUBLIC INTERFACE">

    /**
     *
     * Converts search dates into the Tornado and Legacy request representations
     */
    static public interface DateCalculatorFactory {

        /**
         * Each method maps one range bound to a long; the two formats differ in unit and in how
         * the bounds are shifted.
         */
        public long toTornadoFormat(SearchBeginDate beginDate);

        public long toTornadoFormat(SearchEndDate beginDate);

        public long toLegacyFormat(SearchBeginDate beginDate);

        public long toLegacyFormat(SearchEndDate beginDate);

        /**
         *
         * Default factory
         */
        class Default implements DateCalculatorFactory {

            /**
             * Keeps one calculator per format: Tornado moves a date a day forward and Legacy moves
             * it a day back.
             */
            private final DateCalculator mLegacy = new DateCalculator.Legacy();
            private final DateCalculator mTornado = new DateCalculator.Tornado();

            private Date toTornadoFormatDate(Date beginDate) {
                return getCalculatorForTornado().recalculate(beginDate);
            }

            private Date toLegacyFormatDate(Date date) {
                return getCalculatorForLegacy().recalculate(date);
            }

            private DateCalculator getCalculatorForTornado() {
                return mTornado;
            }

            private DateCalculator getCalculatorForLegacy() {
                return mLegacy;
            }

            @Override
            public long toTornadoFormat(SearchBeginDate beginDate) {
                // Example: a begin day whose local midnight is M milliseconds gives M / 1000
                // seconds, with no shift.
                return beginDate.getDate().getTime() / TimeUnit.SECONDS.toMillis(1);
            }

            @Override
            public long toTornadoFormat(SearchEndDate endDate) {
                // The end day's midnight is pushed one day later before conversion, so the upper
                // bound is the start of the next day: midnight E ms becomes (E + 86,400,000) /
                // 1000 seconds.
                return toTornadoFormatDate(endDate.getDate()).getTime() / TimeUnit.SECONDS.toMillis(1);
            }

            @Override
            public long toLegacyFormat(SearchBeginDate beginDate) {
                // Legacy bounds stay in milliseconds, and both begin and end move one day earlier;
                // for example, midnight B becomes B - 86,400,000.
                return toLegacyFormatDate(beginDate.getDate()).getTime();
            }

            @Override
            public long toLegacyFormat(SearchEndDate endDate) {
                return toLegacyFormatDate(endDate.getDate()).getTime();
            }
        }
    }

    /**
     * Shifts a Date by an amount chosen by the implementation.
     */
    public interface DateCalculator {

        /**
         * Calculates next/previous date according to the search API specifics
         */
        public Date recalculate(Date date);

        /**
         * Calculation according to the Legacy API rule
         */
        class Legacy implements DateCalculator {

            @Override
            public Date recalculate(Date date) {
                return calcYesterday(date);
            }

            private static Date calcYesterday(Date date) {
                // Subtracts a fixed 86,400,000 ms rather than a calendar day and returns a new
                // Date.
                return new Date(date.getTime() - TimeUnit.DAYS.toMillis(1));
            }
        }

        /**
         * Calculation according to the Tornado API rule
         */
        class Tornado implements DateCalculator {

            @Override
            public Date recalculate(Date date) {
                return calcTomorrow(date);
            }

            @NonNull
            private static Date calcTomorrow(Date date) {
                // Adds a fixed 86,400,000 ms, returning a new Date and leaving the argument
                // unchanged.
                return new Date(date.getTime() + TimeUnit.DAYS.toMillis(1));
            }
        }
    }

    /*
        Minor functions
     */

    public static Date copyDate(Date date) {
        // Copies through Calendar, whose getTime returns a new Date for the same instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTime();
    }


    /**
     * Each shortcut factory sets one criterion and leaves the text at "*", except
     * createSearchForText, which replaces it.
     */
    public static MailboxSearch createSearchForFrom(String from) {
        return new Builder().setFrom(from).build();
    }

    public static MailboxSearch createSearchForText(String text) {
        return new Builder().setSearchText(text).build();
    }

    public static MailboxSearch createSearchForVirtualFolder(long folderId) {
        // Maps three fixed ids to Boolean-only searches: -3 to flagged, -4 to with attachments and
        // -2 to unread. Any other id throws IllegalArgumentException.
        if (folderId == -3L)
            return new Builder().setFlagged(true).build();
        else if (folderId == -4L)
            return new Builder().setWithAttachments().build();
        else if (folderId == -2L)
            return new Builder().setUnread(true).build();
        else
            throw new IllegalArgumentException("this method only for virtual folder( MailBoxFolder.FOLDER_ID_ALL_FLAGGED, MailBoxFolder.FOLDER_ID_ALL_UNREAD)");
    }


    public static MailboxSearch createSearchForTo(String to) {
        return new Builder().setTo(to).build();
    }

    public static MailboxSearch createSearchForSubject(String subject) {
        return new Builder().setSubject(subject).build();
    }
    // </editor-fold/>

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MailboxSearch search = (MailboxSearch) o;

        // Null-safe field-by-field checks, where two nulls count as equal.
        if (mSearchText != null ? !mSearchText.equals(search.mSearchText) : search.mSearchText != null)
            return false;
        if (mFlagged != null ? !mFlagged.equals(search.mFlagged) : search.mFlagged != null)
            return false;
        if (mUnread != null ? !mUnread.equals(search.mUnread) : search.mUnread != null)
            return false;
        if (mWithAttachments != null ? !mWithAttachments.equals(search.mWithAttachments) : search.mWithAttachments != null)
            return false;
        if (mFrom != null ? !mFrom.equals(search.mFrom) : search.mFrom != null)
            return false;
        if (mTo != null ? !mTo.equals(search.mTo) : search.mTo != null)
            return false;
        return mSubject != null ? mSubject.equals(search.mSubject) : search.mSubject == null;

    }

    @Override
    public int hashCode() {
        // Built from the same seven fields as equals, so equal searches hash alike; a search with
        // all seven fields null hashes to 0.
        int result = mSearchText != null ? mSearchText.hashCode() : 0;
        result = 31 * result + (mFlagged != null ? mFlagged.hashCode() : 0);
        result = 31 * result + (mUnread != null ? mUnread.hashCode() : 0);
        result = 31 * result + (mWithAttachments != null ? mWithAttachments.hashCode() : 0);
        result = 31 * result + (mFrom != null ? mFrom.hashCode() : 0);
        result = 31 * result + (mTo != null ? mTo.hashCode() : 0);
        result = 31 * result + (mSubject != null ? mSubject.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists only the seven fields that equality compares.
        return "MailboxSearch{" + "mSearchText='" + mSearchText + '\'' + ", mFlagged=" + mFlagged + ", mUnread="
                + mUnread + ", mWithAttachments=" + mWithAttachments + ", mFrom='" + mFrom + '\'' + ", mTo='" + mTo
                + '\'' + ", mSubject='" + mSubject + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public List<NameValuePair> createParams() {
        // Delegates parameter building to parseGetParams with this object.
        return parseGetParams(this);
    }

    @Override
    public Integer getId() {
        return _id;
    }

    @Override
    public void setId(Integer id) {
        _id = id;
    }

    public int getLoadedItemsCount() {
        return mLoadedItemsCount;
    }

    public void setLoadedItemsCount(int loadedItemsCount) {
        mLoadedItemsCount = loadedItemsCount;
    }

    public int getServerItemsCount() {
        return mServerItemsCount;
    }

    public void setServerItemsCount(int serverItemsCount) {
        // Marks the search initialized as a side effect, even for a count of 0.
        mServerItemsCount = serverItemsCount;
        mIsInitialized = true;
    }

    @Override
    public int compareTo(MailboxSearch another) {
        // Orders by ascending id; for example, ids 3 and 7 give -4, so 3 sorts first.
        return getId() - another.getId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay in step with the Parcel constructor: id, text, the three Booleans
        // through writeValue so nulls survive, from, to, subject, folder, the two counters, then
        // the dates. The transaction category and the initialized flag are not written.
        dest.writeInt(_id);
        dest.writeString(mSearchText);
        dest.writeValue(mFlagged);
        dest.writeValue(mUnread);
        dest.writeValue(mWithAttachments);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mSubject);
        dest.writeParcelable(mMailBoxFolder, 0);
        dest.writeInt(mLoadedItemsCount);
        dest.writeInt(mServerItemsCount);
        dest.writeParcelable(mBeginDate, flags);
        dest.writeParcelable(mEndDate, flags);
    }
}
