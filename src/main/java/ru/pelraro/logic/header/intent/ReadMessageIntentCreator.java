/*
 * Stateless creator targeting ReadRegularActivity, with only the header as an extra. It has no
 * fields, so its parcel form is empty and CREATOR returns a new instance.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.readmail.ReadRegularActivity;

/**
 * Opens the message on the read screen that pages through the messages of its folder.
 */
public class ReadMessageIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ReadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadMessageIntentCreator>() {
        @Override
        public ReadMessageIntentCreator createFromParcel(Parcel source) {
            return new ReadMessageIntentCreator();
        }

        @Override
        public ReadMessageIntentCreator[] newArray(int size) {
            return new ReadMessageIntentCreator[size];
        }
    };

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        Intent intent = new Intent(context, ReadRegularActivity.class);
        // The Parcelable cast decides which putExtra overload stores the header, so the receiver
        // must read it back as a Parcelable.
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the read side, which also consumes nothing from the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
