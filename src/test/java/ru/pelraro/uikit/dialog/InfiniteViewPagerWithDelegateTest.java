package ru.pelraro.uikit.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfiniteViewPagerWithDelegateTest {

    @Test
    public void delegateTakesOverTheSelectedPage() {
        Context context = RuntimeEnvironment.getApplication();
        InfiniteViewPagerWithDelegate pager = new InfiniteViewPagerWithDelegate(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2000;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setCurrentItem(1003);
        DatePickerViewPager delegate = new DatePickerViewPager(context);
        pager.setDelegate(delegate);
        assertEquals(1003, delegate.getCurrentItem());
    }
}
