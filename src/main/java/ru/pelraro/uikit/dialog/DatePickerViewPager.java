/*
 * Subclass of InfiniteViewPager that adds no behaviour of its own. Both constructors pass straight
 * to the parent, so all paging comes from InfiniteViewPager.
 */
package ru.pelraro.uikit.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.antonyt.infiniteviewpager.InfiniteViewPager;

/**
 * The month pager inside the calendar layout of the picker dialogs. InfiniteViewPagerWithDelegate
 * hands its position, adapter, enabled state and page listener to it.
 */
public class DatePickerViewPager extends InfiniteViewPager {

    public DatePickerViewPager(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the pager is inflated from layout XML.
     */
    public DatePickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
