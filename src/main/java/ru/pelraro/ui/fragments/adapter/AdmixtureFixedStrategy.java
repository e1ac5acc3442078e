/*
 * Reports a span count of 0 and full span. Both feed the base class's equals, hashCode and
 * toString, and positions come unchanged from its formula.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Items at fixed places of the list, rebuilt from scratch on every change (plates, the header of
 * a thread). They are placed even when the master list is short or empty: with (0, 0) all items
 * stand at the top, one after another.
 */
public class AdmixtureFixedStrategy extends AdmixtureStrategy {

    public AdmixtureFixedStrategy(int firstPosition, int interval) {
        super(firstPosition, interval);
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public boolean isFullSpan() {
        return true;
    }
}
