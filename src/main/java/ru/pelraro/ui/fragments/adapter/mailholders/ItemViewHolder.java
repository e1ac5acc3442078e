/*
 * Base holder for mail list rows that keeps position values handed in from outside. Callers set
 * the absolute position directly, and two relative values arrive through the
 * RelativePositionViewHolder callbacks. All three default to 0 until set.
 */
package ru.pelraro.ui.fragments.adapter.mailholders;

import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.RelativePositionViewHolder;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;

abstract public class ItemViewHolder extends QuickActionsAdapter.QaHolder implements RelativePositionViewHolder{

    private int relativeTop = 0;
    private int relativeBottom = 0;
    private int absolutePosition = 0;

    public ItemViewHolder(ViewGroup v) {
        super(v);
    }

    public void setAbsolutePosition(int absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public int getRelativeTop() {
        return relativeTop;
    }

    @Override
    public void setPosition(int position) {
        // The position from setPosition becomes relativeTop, which is readable later through
        // getRelativeTop.
        relativeTop = position;
    }

    @Override
    public void updatePosition(int position) {
        relativeBottom = position;
    }
}
