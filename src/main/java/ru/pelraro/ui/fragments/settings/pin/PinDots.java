/*
 * Tracks how many PIN digits are typed and shows them as a row of dots, each an ImageView whose
 * drawable must be a TransitionDrawable. addDot and removeDot move filledCount by one within 0 to
 * dots.length and animate the matching dot over 100 ms. Each dot's tag mirrors its state as
 * checked or not checked.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

class PinDots {

	private static String checkedTag = "checked";
	private static String notCheckedTag = "not_checked";

	private ImageView[] dots;
	private int filledCount;

	PinDots(View rootView, int[] imageIds) {
		dots = new ImageView[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			dots[i] = (ImageView) rootView.findViewById(imageIds[i]);
		}
	}

	public void addDot() {
		if (filledCount < dots.length) {
			((TransitionDrawable) (dots[filledCount].getDrawable())).startTransition(100);
			setDotTag(filledCount++, checkedTag);
		}
	}

	public void removeDot() {
		if (filledCount > 0) {
			((TransitionDrawable) (dots[--filledCount].getDrawable())).reverseTransition(100);
			setDotTag(filledCount, notCheckedTag);
		}
	}

	/**
	 * Used when restoring state: a zero-length transition makes dots appear filled at once, so 2
	 * restored digits fill dots 0 and 1 with no animation.
	 */
	public void setFilledCount(int newValue) {
		filledCount = newValue;
		for (int i = 0; i < filledCount; i++) {
			((TransitionDrawable) (dots[i].getDrawable())).startTransition(0);
			setDotTag(i, checkedTag);
		}
	}

	/**
	 * Marks the dots as showing a wrong PIN through their activated state.
	 */
	public void setErrorState(boolean error) {
		for (ImageView dot : dots) {
			dot.setActivated(error);
		}
	}

	private void setDotTag(int index, String tag) {
		dots[index].setTag(tag);
	}
}
