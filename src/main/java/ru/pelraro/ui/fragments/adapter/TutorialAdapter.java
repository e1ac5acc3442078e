/*
 * A pager adapter with one page per Tutorial constant, in declaration order. Each page is a new
 * TutorialPageFragment whose arguments carry that constant's string and drawable resource ids.
 */
package ru.pelraro.ui.fragments.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.my.mail.R;

import ru.pelraro.ui.fragments.tutorial.TutorialPageFragment;

public class TutorialAdapter extends FragmentPagerAdapter {

    /**
     * Declaration order sets both the page order and the page count.
     */
    private enum Tutorial {

        SECURITY(R.string.tutorial_security, R.drawable.tutorial_security),
        BIG_SIZE(R.string.tutorial_big_size, R.drawable.tutorial_bigsize),
        MOBILE_ONLY(R.string.tutorial_mobile_only, R.drawable.tutorial_mobile);

        private final int mStringResId;
        private final int mDrawableResId;

        Tutorial(int stringResId, int drawableResId) {
            mStringResId = stringResId;
            mDrawableResId = drawableResId;
        }
    }

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Adding or removing a constant changes the page count with no other edit.
        return Tutorial.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        TutorialPageFragment fragment = new TutorialPageFragment();

        // position must lie in 0..getCount()-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        Tutorial tutorial = Tutorial.values()[position];
        Bundle args = new Bundle();
        // Only resource ids are stored in the arguments bundle, under the keys param_string and
        // param_drawable.
        args.putInt("param_string", tutorial.mStringResId);
        args.putInt("param_drawable", tutorial.mDrawableResId);

        fragment.setArguments(args);
        return fragment;
    }
}
