/*
 * Stateless creator targeting ReadThreadMailsActivity; the intent carries only the header, under
 * the key shared with the other read creators. Having no fields, it parcels to nothing and is
 * rebuilt fresh.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.ReadThreadMailsActivity;

/**
 * Opens the message on the read screen that pages through the messages of its thread.
 */
public class ReadThreadMessageIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ReadThreadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadThreadMessageIntentCreator>() {
        @Override
        public ReadThreadMessageIntentCreator createFromParcel(Parcel source) {
            return new ReadThreadMessageIntentCreator();
        }

        @Override
        public ReadThreadMessageIntentCreator[] newArray(int size) {
            return new ReadThreadMessageIntentCreator[size];
        }
    };

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        // The explicit component class means this intent always opens this activity, whatever the
        // header's folder or thread.
        Intent intent = new Intent(context, ReadThreadMailsActivity.class);
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty body keeps the parcel format in step with createFromParcel, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
