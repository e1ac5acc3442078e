/*
 * A ViewPager that, after setDelegate, sends its current item, enabled state, adapter and page
 * listener to a DatePickerViewPager, and uses its own ViewPager behaviour before that. A page
 * listener set before the delegate exists is only stored, handed to the delegate in setDelegate,
 * and stays readable through getPageChangeListener. setDelegate copies the adapter and current
 * item this pager already holds, so those should be set first.
 */
package ru.pelraro.uikit.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.roomorama.caldroid.CaldroidFragment;

public class InfiniteViewPagerWithDelegate extends InfiniteViewPager {

    private DatePickerViewPager pagerDelegate;
    private CaldroidFragment.DatePageChangeListener pageChangeListener;

    public InfiniteViewPagerWithDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteViewPagerWithDelegate(Context context) {
        super(context);
    }

    public void setDelegate(DatePickerViewPager pagerDelegate) {
        this.pagerDelegate = pagerDelegate;
        //переносим все параметры от вью пейджера в вью пейджер календаря
        pagerDelegate.setAdapter(super.getAdapter());
        pagerDelegate.setCurrentItem(super.getCurrentItem());
        pagerDelegate.setEnabled(super.isEnabled());

        if (pageChangeListener != null) {
            pagerDelegate.setOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public int getCurrentItem() {
        // Reads the delegate directly, so it must only be called after setDelegate.
        return pagerDelegate.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int position) {
        if (pagerDelegate == null) {
            super.setCurrentItem(position);
        } else {
            pagerDelegate.setCurrentItem(position);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (pagerDelegate == null) {
            super.setEnabled(isEnabled);
        } else {
            pagerDelegate.setEnabled(isEnabled);
        }
    }

    //перегружаем методы из вью пейджера - если делегат вью пейджер календаря не задан - используем родительские
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (pagerDelegate == null) {
            super.setAdapter(adapter);
        } else {
            pagerDelegate.setAdapter(adapter);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pagerDelegate == null) {
            // Before a delegate exists the listener is only stored, not registered on this pager,
            // and must be a DatePageChangeListener; afterwards it goes to the delegate and is not
            // stored, so getPageChangeListener keeps returning the earlier one.
            pageChangeListener = (CaldroidFragment.DatePageChangeListener) listener;
        } else {
            pagerDelegate.setOnPageChangeListener(listener);
        }
    }

    public CaldroidFragment.DatePageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

}
