/*
 * Progress snapshot for one attachment: amount done, attachment name, an optional total, and
 * whether the progress may be stopped. No field changes after construction, and -1 serves as the
 * "no total" marker that hasTotal checks.
 */
package ru.pelraro.logic.cmd.attachments;

public class ProgressData {

    private final long mProgress;
    private final String mAttachName;
    /**
     * -1 means no known total, so a real total of -1 would read as unknown.
     */
    private final long mTotal;
    private boolean mCanStopProgress;

    public ProgressData(long progress, String attachName) {
        // The two-argument form has no total and is stoppable.
        this(progress, attachName, -1L);
    }

    public ProgressData(long progress, String attachName, long total) {
        mProgress = progress;
        mAttachName = attachName;
        mTotal = total;
        mCanStopProgress = true;
    }

    /**
     * This form never has a total, so hasTotal is always false for it.
     */
    public ProgressData(long progress, String attachName, boolean canStopProgress) {
        mProgress = progress;
        mAttachName = attachName;
        mTotal = -1L;
        mCanStopProgress = canStopProgress;
    }

    public String getAttachName() {
        return mAttachName;
    }

    public long getProgress() {
        return mProgress;
    }

    public long getTotal() {
        return mTotal;
    }

    public boolean hasTotal() {
        return mTotal != -1L;
    }

    public boolean canStopProgress() {
        return mCanStopProgress;
    }

    @Override
    public String toString() {
        return "ProgressData{" +
                "mProgress=" + mProgress +
                ", mAttachName='" + mAttachName + '\'' +
                ", mTotal=" + mTotal +
                ", mCanStopProgress=" + mCanStopProgress +
                '}';
    }
}
