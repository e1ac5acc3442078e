/*
 * Records a mailbox search in the recent_search table so it can be offered again. It reduces a
 * MailboxSearch to one text and one SearchMailsFragment.SearchType. The order sender, recipient,
 * subject, full text decides which single value is kept.
 */
package ru.pelraro.data.entities;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

/**
 * A search the user ran, kept to be offered again: the searched text, the field it was searched
 * in and when it was run.
 */
@DatabaseTable(tableName = RecentMailboxSearch.TABLE_NAME)
public class RecentMailboxSearch implements Serializable {

    private static final long serialVersionUID = -3094387364129538741L;

    public static final String TABLE_NAME = "recent_search";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_SEARCH_TEXT = "search_text";
    public static final String COL_NAME_SEARCH_TYPE = "search_type";
    public static final String COL_NAME_SEARCH_DATE = "search_date";

    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private long mId;

    /**
     * The column rejects null, so a record built from a search whose fields are all empty and
     * whose search text is null can't be stored.
     */
    @DatabaseField(columnName = COL_NAME_SEARCH_TEXT, canBeNull = false)
    private String mSearchText;

    @DatabaseField(columnName = COL_NAME_SEARCH_TYPE)
    private SearchMailsFragment.SearchType mSearchType;

    /**
     * Milliseconds since the epoch when built from a MailboxSearch, because that constructor uses
     * System.currentTimeMillis.
     */
    @DatabaseField(columnName = COL_NAME_SEARCH_DATE)
    private long mSearchDate;

    /**
     * No-argument constructor that ORMLite uses to build the rows it reads.
     */
    RecentMailboxSearch() {
    }

    public RecentMailboxSearch(String searchText, SearchMailsFragment.SearchType searchType, long searchDate) {
        mSearchText = searchText;
        mSearchType = searchType;
        mSearchDate = searchDate;
    }

    /**
     * Takes the field the search was made in: sender, recipient or subject when one of them is
     * set, the full text otherwise; the date is the current time.
     */
    public RecentMailboxSearch(MailboxSearch search) {
        mSearchDate = System.currentTimeMillis();
        // Only the first non-empty field is kept: with from empty, to "x" and subject "y", the
        // record stores TO with "x" and drops the subject. TextUtils.isEmpty counts null as empty.
        if (!TextUtils.isEmpty(search.getFrom())) {
            mSearchType = SearchMailsFragment.SearchType.FROM;
            mSearchText = search.getFrom();
        } else if (!TextUtils.isEmpty(search.getTo())) {
            mSearchType = SearchMailsFragment.SearchType.TO;
            mSearchText = search.getTo();
        } else if (!TextUtils.isEmpty(search.getSubject())) {
            mSearchType = SearchMailsFragment.SearchType.SUBJECT;
            mSearchText = search.getSubject();
        } else {
            mSearchType = SearchMailsFragment.SearchType.TEXT;
            mSearchText = search.getSearchText();
        }
    }

    public long getId() {
        return mId;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public SearchMailsFragment.SearchType getSearchType() {
        return mSearchType;
    }

    public void setSearchType(SearchMailsFragment.SearchType searchType) {
        mSearchType = searchType;
    }

    public long getSearchDate() {
        return mSearchDate;
    }

    public void setSearchDate(long searchDate) {
        mSearchDate = searchDate;
    }

    @Override
    public String toString() {
        // Returns only the search text, which is null when it was never set.
        return mSearchText;
    }
}
