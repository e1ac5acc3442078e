/*
 * Forwards every ViewPager page-change callback to a ViewPagerListener and adds an onPageSettled
 * event. Subclasses define which scroll state counts as settled and which position to report.
 */
package ru.pelraro.ui;

import androidx.viewpager.widget.ViewPager;

public abstract class OnPageChangeListenerWrapper implements ViewPager.OnPageChangeListener {

    private final ViewPagerListener listener;

    public OnPageChangeListenerWrapper(ViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        listener.onPageScrollStateChanged(state);
        // The settled event is sent after the plain state-change callback, so the listener sees
        // the raw state first.
        if (isSettledState(state)) {
            listener.onPageSettled(getSettledPosition());
        }
    }

    @Override
    public void onPageSelected(int position) {
        listener.onPageSelected(position);
    }

    /**
     * Decides whether a scroll state from onPageScrollStateChanged means the pager has come to
     * rest.
     */
    protected abstract boolean isSettledState(int state);

    protected abstract int getSettledPosition();

    /**
     * Adds onPageSettled to the standard callbacks; it is called only from
     * onPageScrollStateChanged.
     */
    public interface ViewPagerListener extends ViewPager.OnPageChangeListener {

        void onPageSettled(int position);

    }
}
