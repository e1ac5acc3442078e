/*
 * Each constant carries an explicit index (1 and 2) instead of relying on ordinal, so reordering
 * or inserting constants does not change what is stored.
 */
package ru.pelraro.logic.helpers;

/**
 * The helpers the app itself refers to, with the type index they are stored under.
 */
public enum HelperType {
    THREAD_HELPER(1),
    RECEIPT_VIEW_HELPER(2);

    private final int index;

    HelperType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
