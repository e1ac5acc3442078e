/*
 * Carries the same counters as Helper plus a numeric helper type, as they arrive from the server.
 * It has no equals or hashCode, so two instances compare by identity.
 */
package ru.pelraro.logic.helpers;

/**
 * A helper as the server sends it: the helper type with its stored state.
 */
public class DTOHelper {

    private final int type;
    private final boolean state;
    private final long time;
    private final int showCount;
    private final int closeCount;

    public DTOHelper(int type, boolean state, long time, int showCount, int closeCount) {
        this.type = type;
        this.state = state;
        this.time = time;
        this.showCount = showCount;
        this.closeCount = closeCount;
    }

    public int getType() {
        return type;
    }

    public boolean getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getCloseCount() {
        return closeCount;
    }
}
