/*
 * Immutable value object: the four fields are set once in the constructor, and equals, hashCode
 * and toString all cover exactly those four. Two Helpers with the same stored state are therefore
 * interchangeable in comparisons and as keys.
 */
package ru.pelraro.logic.helpers;

/**
 * The stored state of one in-app helper (a hint shown to the user) for one account: whether it has
 * been shown, when it last changed, and how often it was shown and closed.
 */
public class Helper {

    private final boolean state;
    private final long time;
    private final int showCount;
    private final int closeCount;

    public Helper(boolean state, long time, int showCount, int closeCount) {
        this.state = state;
        this.time = time;
        this.showCount = showCount;
        this.closeCount = closeCount;
    }

    /**
     * True once the helper has been shown.
     */
    public boolean getState() {
        return state;
    }

    /**
     * When the helper last changed, in ms since epoch; 0 for a helper never stored.
     */
    public long getTime() {
        return time;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getCloseCount() {
        return closeCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares classes exactly rather than with instanceof, so a subclass instance is never
        // equal to a plain Helper.
        if (o == null || getClass() != o.getClass()) return false;
        Helper helper = (Helper) o;
        return state == helper.state && time == helper.time && showCount == helper.showCount
                && closeCount == helper.closeCount;
    }

    @Override
    public int hashCode() {
        // Equal fields give equal hashes, which keeps hashCode consistent with equals.
        int result = state ? 1 : 0;
        // Folds the 64-bit time into an int by xoring its high and low halves; for time = 2^32 + 5
        // the halves are 1 and 5, giving 4.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + showCount;
        result = 31 * result + closeCount;
        return result;
    }

    @Override
    public String toString() {
        return "Helper{state=" + state + ", time=" + time + ", showCount=" + showCount
                + ", closeCount=" + closeCount + '}';
    }
}
