/*
 * Builds the Intent that opens ThreadMessagesActivity for one thread. The creator is itself
 * Parcelable, so it can travel inside other parcels before it is used. The thread is its only
 * state: writeToParcel writes it, and CREATOR hands the parcel to the protected constructor, which
 * reads it back. createIntent adds the caller's header info next to the thread at the moment the
 * intent is made.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.ThreadMessagesActivity;

/**
 * Opens a thread of several messages on the thread screen, which shows the thread it is given as
 * "thread_representation".
 */
public class ViewThreadIntentCreator implements IntentCreator {
    private static final long serialVersionUID = 1L;

    /**
     * Parcelable requires this field: the system looks it up by name to rebuild instances, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ViewThreadIntentCreator> CREATOR = new Parcelable.Creator<ViewThreadIntentCreator>() {
        @Override
        public ViewThreadIntentCreator createFromParcel(Parcel source) {
            return new ViewThreadIntentCreator(source);
        }

        @Override
        public ViewThreadIntentCreator[] newArray(int size) {
            return new ViewThreadIntentCreator[size];
        }
    };

    private final MailThreadRepresentation thread;

    public ViewThreadIntentCreator(MailThreadRepresentation thread) {
        this.thread = thread;
    }

    protected ViewThreadIntentCreator(Parcel in) {
        // Reads the single parcelable that writeToParcel writes; any field added later must be
        // written and read in the same order.
        thread = in.readParcelable(MailThreadRepresentation.class.getClassLoader());
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        // The action comes from a string resource, while setClass pins the target activity
        // explicitly.
        Intent intent = new Intent(context.getString(R.string.action_view_thread));
        intent.setClass(context, ThreadMessagesActivity.class);
        // The casts select the Parcelable overload of putExtra.
        intent.putExtra("thread_representation", (Parcelable) thread);
        intent.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thread, flags);
    }
}
