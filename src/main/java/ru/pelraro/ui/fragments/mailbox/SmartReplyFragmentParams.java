/*
 * Carries four flags from the mail view to the reply screen. The flags are set through Builder,
 * written to and read back from a Parcel, and read only through the getters. All fields are final,
 * so an instance never changes after build or after unparceling. Builder fields start false, so
 * any flag that was not set reads false.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reply screen needs to know of the smart replies of the mail it answers: whether the
 * mail offered smart replies, whether the user saw them, whether they came from the staged model
 * and whether the reply was started from a smart reply itself. Built by the mail view and passed
 * to the reply screen for its analytics.
 */
public class SmartReplyFragmentParams implements Parcelable {

    /**
     * Factory the Parcelable framework uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {
        @Override
        public SmartReplyFragmentParams createFromParcel(Parcel source) {
            return new SmartReplyFragmentParams(source);
        }

        @Override
        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    private final boolean smartReplyAvailable;
    private final boolean smartReplyViewed;
    private final boolean loadSmartReply;
    private final boolean smartReplyStage;

    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change instances already built.
     */
    private SmartReplyFragmentParams(Builder builder) {
        smartReplyAvailable = builder.smartReplyAvailable;
        smartReplyViewed = builder.smartReplyViewed;
        loadSmartReply = builder.loadSmartReply;
        smartReplyStage = builder.smartReplyStage;
    }

    /**
     * Reads the four bytes in the order writeToParcel writes them, and any nonzero byte reads
     * true. A field added or moved must change both methods the same way, or every later flag is
     * read from the wrong byte.
     */
    protected SmartReplyFragmentParams(Parcel in) {
        smartReplyAvailable = in.readByte() != 0;
        smartReplyViewed = in.readByte() != 0;
        loadSmartReply = in.readByte() != 0;
        smartReplyStage = in.readByte() != 0;
    }

    /**
     * True when the mail offered smart replies.
     */
    public boolean hasSmartReply() {
        return smartReplyAvailable;
    }

    /**
     * True when the smart replies were shown to the user before the reply was started.
     */
    public boolean beenViewedSmartReply() {
        return smartReplyViewed;
    }

    /**
     * True when the reply was started by picking a smart reply.
     */
    public boolean isLaunchFromSmartReply() {
        return loadSmartReply;
    }

    /**
     * True when the smart replies came from the staged model.
     */
    public boolean hasStageSmartReply() {
        return smartReplyStage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: available, viewed, launched from a smart reply, stage; one byte each, four bytes
        // in all.
        dest.writeByte((byte) (smartReplyAvailable ? 1 : 0));
        dest.writeByte((byte) (smartReplyViewed ? 1 : 0));
        dest.writeByte((byte) (loadSmartReply ? 1 : 0));
        dest.writeByte((byte) (smartReplyStage ? 1 : 0));
    }

    /**
     * Mutable collector of the flags; each setter returns the builder for chaining, and every
     * build call gives a new instance.
     */
    public static class Builder {
        private boolean smartReplyAvailable;
        private boolean smartReplyViewed;
        private boolean loadSmartReply;
        private boolean smartReplyStage;

        public Builder setSmartReplyAvailable(boolean smartReplyAvailable) {
            this.smartReplyAvailable = smartReplyAvailable;
            return this;
        }

        public Builder setSmartReplyViewed(boolean smartReplyViewed) {
            this.smartReplyViewed = smartReplyViewed;
            return this;
        }

        public Builder setLoadSmartReply(boolean loadSmartReply) {
            this.loadSmartReply = loadSmartReply;
            return this;
        }

        public Builder setSmartReplyStage(boolean smartReplyStage) {
            this.smartReplyStage = smartReplyStage;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(this);
        }
    }
}
