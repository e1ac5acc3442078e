/*
 * Mutable, chainable description of one pending change to a single helper type: an optional new
 * state, optional count increments and a flag to keep the change local. A null Boolean field means
 * "no change", and HelpersHolder.mergeTransaction reads each has/get pair.
 */
package ru.pelraro.logic.helpers;

/**
 * Represents optional increment or state change of the helper
 */
public class HelperUpdateTransaction {

    /**
     * Helper type
     */
    private final int type;
    /**
     * Null leaves the stored state as it is.
     */
    private Boolean state;
    /**
     * Only presence matters: mergeTransaction adds exactly one when this is non-null, whatever its
     * value.
     */
    private Boolean showIncrement;
    private Boolean closeIncrement;
    /**
     * When set, the repository updates memory and listeners but creates no server save command.
     */
    private boolean skipServer;

    public HelperUpdateTransaction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean hasState() {
        return state != null;
    }

    public boolean getState() {
        // Unboxing throws NullPointerException unless hasState returned true first; the same holds
        // for the two increment getters.
        return state;
    }

    public boolean hasAnyIncrement() {
        return hasShowIncrement() || hasCloseIncrement();
    }

    public boolean hasShowIncrement() {
        return showIncrement != null;
    }

    public boolean getShowIncrement() {
        return showIncrement;
    }

    public boolean hasCloseIncrement() {
        return closeIncrement != null;
    }

    public boolean getCloseIncrement() {
        return closeIncrement;
    }

    public boolean isSkipServer() {
        return skipServer;
    }

    public HelperUpdateTransaction setState(boolean state) {
        this.state = state;
        return this;
    }

    public HelperUpdateTransaction incrementShowCount() {
        showIncrement = true;
        return this;
    }

    public HelperUpdateTransaction markSkipServer() {
        skipServer = true;
        return this;
    }

}
