/*
 * An updater whose closed-flag reset first zeroes the shown count, so the inherited save persists
 * both values.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

public class PlateCounterPreferenceLagacyUpdater extends PlateCounterPreferenceUpdater {

	public PlateCounterPreferenceLagacyUpdater(Context context, String prefix) {
		super(context, prefix);
	}

	@Override
	public void resetPlateClosed() {
		setTimesShown(0);
		super.resetPlateClosed();
	}
}
