/*
 * Push message for a letter moved on the server, holding the profile, the letter id and the target
 * folder id. It is passed around as a Parcelable: the base PushMessage part is written first, then
 * its own three fields. accept dispatches it to the visitor's MovePush overload.
 */
package ru.pelraro.util.push;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * A push telling that a letter of a profile was moved to another folder on the server, so the
 * stored new-mail push of that letter follows it to the new folder.
 */
public class MovePush extends PushMessage {

    /**
     * A fixed serial id keeps Java serialization of this class compatible while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3151719564810223410L;
    /**
     * Parcelable requires this static field; Android rebuilds a MovePush from a parcel through it.
     */
    public static final Parcelable.Creator<MovePush> CREATOR = new Parcelable.Creator<MovePush>() {
        @Override
        public MovePush createFromParcel(Parcel parcel) {
            return new MovePush(parcel);
        }

        @Override
        public MovePush[] newArray(int size) {
            return new MovePush[size];
        }
    };

    private final String mProfileId;
    private final String mMsgId;
    private final long mFolderTo;

    public MovePush(int pushId, String profileId, String msgId, long folderTo) {
        super(pushId);
        mProfileId = profileId;
        mMsgId = msgId;
        mFolderTo = folderTo;
    }

    /**
     * Fields are read in the order writeToParcel writes them, after the base part.
     */
    private MovePush(Parcel parcel) {
        super(parcel);
        mProfileId = parcel.readString();
        mMsgId = parcel.readString();
        mFolderTo = parcel.readLong();
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getFolderTo() {
        return mFolderTo;
    }

    @Override
    public Future<Void> accept(@NonNull PushMessageVisitor visitor) {
        // Double dispatch: the static type selects visitor.visit(MovePush), and its Future is
        // returned unchanged.
        return visitor.visit(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base fields go first, so the parcel constructor, which calls super(parcel) before
        // its own reads, finds them in the same place.
        super.writeToParcel(parcel, flags);
        parcel.writeString(mProfileId);
        parcel.writeString(mMsgId);
        parcel.writeLong(mFolderTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MovePush{" +
                "mProfileId='" + mProfileId + '\'' +
                ", mMsgId='" + mMsgId + '\'' +
                ", mFolderTo=" + mFolderTo +
                '}';
    }
}
