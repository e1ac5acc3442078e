/*
 * Carries a search and a flag through parcelling, and puts both, along with the header, into the
 * intent for ReadSearchActivity. The parcel layout is the search first, then the flag as one byte,
 * and the parcel constructor reads them in that same order.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.readmail.ReadSearchActivity;

/**
 * Opens a search result on the read screen that pages through the results of the search.
 * updateSearch is set for results opened from the search screen itself, which the read screen
 * reads as "extra_from_search_activity".
 */
public class SearchIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<SearchIntentCreator> CREATOR = new Parcelable.Creator<SearchIntentCreator>() {
        @Override
        public SearchIntentCreator createFromParcel(Parcel source) {
            return new SearchIntentCreator(source);
        }

        @Override
        public SearchIntentCreator[] newArray(int size) {
            return new SearchIntentCreator[size];
        }
    };

    private final MailboxSearch search;
    private final boolean updateSearch;

    public SearchIntentCreator(MailboxSearch search, boolean updateSearch) {
        this.search = search;
        this.updateSearch = updateSearch;
    }

    protected SearchIntentCreator(Parcel in) {
        search = in.readParcelable(MailboxSearch.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        updateSearch = in.readByte() != 0;
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        Intent intent = new Intent(context, ReadSearchActivity.class);
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        // The cast picks the Serializable overload even though the search is parcelled in
        // writeToParcel, so the read screen has to fetch it as a Serializable extra.
        intent.putExtra("extra_search", (Serializable) search);
        intent.putExtra("extra_from_search_activity", updateSearch);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The search must come before the flag byte, matching the read order in the parcel
        // constructor.
        dest.writeParcelable(search, flags);
        dest.writeByte(updateSearch ? (byte) 1 : (byte) 0);
    }
}
