/*
 * Stateless creator targeting ReadThreadFirstMailActivity, with the header as its only extra.
 * Since it holds no fields, parcelling is a no-op and unparcelling returns a new instance.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.readmail.ReadThreadFirstMailActivity;

/**
 * Opens a thread of one message straight on that message, with its first mail shown once loaded.
 */
public class ReadFirstThreadMessageIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ReadFirstThreadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadFirstThreadMessageIntentCreator>() {
        @Override
        public ReadFirstThreadMessageIntentCreator createFromParcel(Parcel source) {
            return new ReadFirstThreadMessageIntentCreator();
        }

        @Override
        public ReadFirstThreadMessageIntentCreator[] newArray(int size) {
            return new ReadFirstThreadMessageIntentCreator[size];
        }
    };

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        Intent intent = new Intent(context, ReadThreadFirstMailActivity.class);
        // Uses the same key as the other read creators, so the wrapper's extra merge overrides the
        // source header with this one.
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty to match createFromParcel, which consumes no bytes; adding a field means changing both
     * sides together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
