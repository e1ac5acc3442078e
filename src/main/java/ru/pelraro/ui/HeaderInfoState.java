/*
 * Holds a mail id fixed at construction and a mutable flag for the analytics send; writeToParcel
 * and the Parcel constructor write and read the two fields in the same order, and CREATOR is the
 * entry Android uses to rebuild it.
 */
package ru.pelraro.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the mail the read screen shows: which mail it is and whether its view analytics were
 * already sent, so they go once per mail. Travels in intents and the saved bundle.
 */
public class HeaderInfoState implements Parcelable {

    public static final Creator<HeaderInfoState> CREATOR = new Creator<HeaderInfoState>() {
        @Override
        public HeaderInfoState createFromParcel(Parcel source) {
            return new HeaderInfoState(source);
        }

        @Override
        public HeaderInfoState[] newArray(int size) {
            return new HeaderInfoState[size];
        }
    };

    private final String mailId;

    /**
     * False for a state built with the public constructor; only setAnalyticsSent or a parcel with
     * a nonzero byte makes it true.
     */
    private boolean analyticsSent;

    public HeaderInfoState(String mailId) {
        this.mailId = mailId;
    }

    protected HeaderInfoState(Parcel in) {
        mailId = in.readString();
        // Reads in the order writeToParcel writes: the id string first, then the flag as one byte,
        // where any nonzero byte means true.
        analyticsSent = in.readByte() != 0;
    }

    public String getMailId() {
        return mailId;
    }

    public boolean isAnalyticsSent() {
        return analyticsSent;
    }

    public void setAnalyticsSent(boolean analyticsSent) {
        this.analyticsSent = analyticsSent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailId);
        // The boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (analyticsSent ? 1 : 0));
    }
}
