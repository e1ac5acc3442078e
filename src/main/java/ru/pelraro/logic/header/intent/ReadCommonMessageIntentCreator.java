/*
 * Stateless creator that targets CommonReadActivity, passing the header under
 * "extra_mail_header_info". With no fields, it writes nothing to a parcel, and its CREATOR just
 * builds a fresh instance.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.CommonReadActivity;

/**
 * Opens the message on the read screen that pages through the common list of all folders.
 */
public class ReadCommonMessageIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ReadCommonMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadCommonMessageIntentCreator>() {
        @Override
        public ReadCommonMessageIntentCreator createFromParcel(Parcel source) {
            return new ReadCommonMessageIntentCreator();
        }

        @Override
        public ReadCommonMessageIntentCreator[] newArray(int size) {
            return new ReadCommonMessageIntentCreator[size];
        }
    };

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        Intent intent = new Intent(context, CommonReadActivity.class);
        // The cast picks the Parcelable overload of putExtra, so the header is parcelled into the
        // extras rather than Java-serialized.
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing to write: the instance has no state, and createFromParcel reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
