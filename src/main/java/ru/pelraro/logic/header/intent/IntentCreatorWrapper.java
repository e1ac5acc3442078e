/*
 * Wraps another creator together with the header it was copied from, and merges that header's
 * opening extras into the wrapped creator's intent. Both parts travel through the parcel in a
 * fixed order: the wrapped creator first, then the source header. The parcel constructor reads
 * them back in that same order.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;

/**
 * The creator of a header copied from another one. The intent is the wrapped creator's; the extras
 * the source header would have opened with are carried over where the wrapped creator does not set
 * its own, so a copy keeps, for example, the search a result was opened from.
 */
public class IntentCreatorWrapper implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<IntentCreatorWrapper> CREATOR = new Parcelable.Creator<IntentCreatorWrapper>() {
        @Override
        public IntentCreatorWrapper createFromParcel(Parcel source) {
            return new IntentCreatorWrapper(source);
        }

        @Override
        public IntentCreatorWrapper[] newArray(int size) {
            return new IntentCreatorWrapper[size];
        }
    };

    private final IntentCreator intentCreator;
    private final HeaderInfo sourceInfo;

    public IntentCreatorWrapper(IntentCreator intentCreator, HeaderInfo sourceInfo) {
        this.intentCreator = intentCreator;
        this.sourceInfo = sourceInfo;
    }

    protected IntentCreatorWrapper(Parcel in) {
        intentCreator = in.readParcelable(IntentCreator.class.getClassLoader());
        sourceInfo = in.readParcelable(HeaderInfo.class.getClassLoader());
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        Intent intent = intentCreator.createIntent(context, headerInfo);
        // Builds the source header's own intent only to borrow its extras; that intent itself is
        // never started.
        Bundle sourceExtras = sourceInfo.getViewActivityIntent(context).getExtras();
        if (sourceExtras != null) {
            Bundle ownExtras = intent.getExtras();
            if (ownExtras != null) {
                // putAll lays the own extras over the source ones, so on a key clash the wrapped
                // creator's value wins. For example, both set "extra_mail_header_info", and the
                // new header is the one kept.
                sourceExtras.putAll(ownExtras);
            }
            // replaceExtras swaps in the merged bundle. When the source has no extras, the intent
            // is returned exactly as the wrapped creator built it.
            intent.replaceExtras(sourceExtras);
        }
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intentCreator, flags);
        dest.writeParcelable(sourceInfo, flags);
    }
}
