package ru.pelraro.util.push;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.Future;

/**
 * One message delivered by a push transport (or made locally from a sync). The event id is the
 * numeric kind of event the server sent the push for; it travels with the message and is written
 * first to a parcel, so subclasses write their own data after it.
 */
public abstract class PushMessage implements Parcelable, Serializable {

    private static final long serialVersionUID = 4129356120738262374L;

    private final int mEventId;

    public PushMessage(int eventId) {
        mEventId = eventId;
    }

    /**
     * Reads the base part written by writeToParcel; subclasses read their fields after calling
     * this.
     */
    protected PushMessage(Parcel parcel) {
        mEventId = parcel.readInt();
    }

    public int getEventId() {
        return mEventId;
    }

    /**
     * Hands the message to the matching visit method; the future completes when the visitor has
     * finished with the message.
     */
    public abstract Future<Void> accept(@NonNull PushMessageVisitor visitor);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mEventId);
    }
}
