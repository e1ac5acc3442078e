/*
 * Holds one banner's on-screen timing: when it was shown, total shown milliseconds and a poll
 * interval, defaulting to 5. The threshold is fixed at 500 milliseconds.
 */
package ru.pelraro.ui.fragments.mailbox;

public class BannerOnScreenInfo {
    private long shownMillis;
    private long startTime;
    private int pollInterval;
    private int thresholdMillis;

    public BannerOnScreenInfo(long startTime) {
        this.startTime = startTime;
        pollInterval = 5;
        thresholdMillis = 500;
    }


    /**
     * Adds to the total rather than replacing it, so repeated visible spans add up.
     */
    public void addShownTime(long shownTime) {
        this.shownMillis += shownTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getShownTime() {
        return shownMillis;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getThreshold() {
        return thresholdMillis;
    }

    @Override
    public String toString() {
        // Shows the total in seconds, so 1500 ms gives "1.5".
        return "" + shownMillis * 1.0 / 1000;
    }
}
