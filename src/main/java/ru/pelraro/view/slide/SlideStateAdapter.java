package ru.pelraro.view.slide;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class SlideStateAdapter extends FragmentStatePagerAdapter implements SlideAdapter {

	public Object instantiateSlide(ViewGroup container, int position, boolean offView) {
		// Unless offView, positions count from the end. With 5 slides, position 0 instantiates
		// item 4.
		return super.instantiateItem(container, (offView ? position : getCount() - position - 1));
	}

	@Override
	public int getSlideOffset(final int position) {
		return 0;
	}

	@Override
	public Drawable getSlideIcon(final int position) {
		return null;
	}

	protected SlideStateAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
