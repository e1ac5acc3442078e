/*
 * Keeps minMasterCount and returns it as the span count. Because the base class's equals and
 * hashCode include the span count, two floating strategies differ when only their minimum differs.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Items that float with the content (banners): the converter keeps them by custom id while the
 * master list changes. None is placed while the master list holds fewer than minMasterCount items
 * (the least number of letters a list needs for banners), and an item whose place lies past the
 * end of the list is left out.
 */
public class AdmixtureFloatingStrategy extends AdmixtureStrategy {

    private final int minMasterCount;

    public AdmixtureFloatingStrategy(int firstPosition, int interval, int minMasterCount) {
        super(firstPosition, interval);
        this.minMasterCount = minMasterCount;
    }

    @Override
    public int getSpanCount() {
        // The minimum master count is exposed through the span count hook.
        return minMasterCount;
    }

    @Override
    public boolean isFullSpan() {
        return false;
    }
}
