/*
 * Decides whether a plate should be shown and records each showing. It uses days of app usage, a
 * show limit, and a per-tag shown count and closed flag from the default shared preferences. Each
 * recordShow bumps the count, stamps the time and the last visible plate id, and persists the
 * count through a subclass-chosen PlateCounterPreferenceUpdater that shares the same keys.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ShowCounter")
public abstract class ShowCounter {

	public static final Log log = Log.getLog(ShowCounter.class);

	private SharedPreferences mPreferences;
	private int mTimesShown;
	private final String lastVisiblePlateId;
	private boolean mShownReported;
	private boolean mClosed;
	private final int mShowTimesLimit;
	private final boolean mLaunchCriteriaIsOk;
	private final String mKeyLastModified;
	private final String lastVisiblePlateKey;
	private PlateCounterPreferenceUpdater plateUpdater;

	public ShowCounter(Context context, String tag, String plateInstance, int daysOfUsageToShow, int showTimesLimit, String lastVisiblePlateKey) {
		int daysOfUsage = DaysOfUsageCounter.readDaysOfUsage(context);
		// A negative daysOfUsageToShow always fails this criterion; with 0, any non-negative usage
		// count passes.
		mLaunchCriteriaIsOk = daysOfUsageToShow >= 0 && daysOfUsage >= daysOfUsageToShow;
		mShowTimesLimit = showTimesLimit;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String legacyKeyShowTimes = tag + "_times_shown";
		mKeyLastModified = tag + "_last_modified";
		String legacyKeyClosed = tag + "_plate_closed";
		this.lastVisiblePlateKey = lastVisiblePlateKey;
		// These legacy keys are the same ones the updater reads and writes, so both start from the
		// same stored values.
		mTimesShown = mPreferences.getInt(legacyKeyShowTimes, 0);
		mClosed = mPreferences.getBoolean(legacyKeyClosed, false);
		this.lastVisiblePlateId = plateInstance;
		plateUpdater = createUpdater(context, tag);
	}

	protected abstract PlateCounterPreferenceUpdater createUpdater(Context context, String tag);

	/**
	 * Этот метод надо вызвать когда этот счетчик отображает свою плашку
	 */
	public void recordShow() {
		mTimesShown++;
		mShownReported = true;
		saveLastModified();
		saveLastVisiblePlate();
		// The in-memory count is pushed into the updater before saving, because the updater's own
		// copy was read only at construction.
		plateUpdater.setTimesShown(mTimesShown);
		plateUpdater.savePreferences();
	}

	private void saveLastVisiblePlate() {
		mPreferences.edit().putString(lastVisiblePlateKey, lastVisiblePlateId).apply();
	}

	private void saveLastModified() {
		mPreferences.edit().putLong(mKeyLastModified, System.currentTimeMillis()).apply();
	}

	public abstract boolean shouldShow();

	public boolean isShown() {
		return mShownReported;
	}

	@Override
	public String toString() {
		return "ShowCounter{" +
				"mShowTimesLimit=" + mShowTimesLimit +
				", mLaunchCriteriaIsOk=" + mLaunchCriteriaIsOk +
				", mTimesShown=" + mTimesShown +
				", mShownReported=" + mShownReported +
				", mClosed=" + mClosed +
				'}';
	}

	public static class Legacy extends ShowCounter {

		public Legacy(Context context, String tag, String plateInstance, int daysOfUsageToShow, int showTimesLimit) {
			super(context, tag, plateInstance, daysOfUsageToShow, showTimesLimit, "legacy_counter_last_visible_plate_id");
		}

		@Override
		public boolean shouldShow() {
			// Example with limit 5: counts 0 to 4 pass, so after the fifth recordShow the count is
			// 5 and the plate stops showing, until a reset zeroes the stored count and a new
			// counter reads it.
			return super.mLaunchCriteriaIsOk && !super.mClosed && super.mTimesShown < super.mShowTimesLimit;
		}

		@Override
		protected PlateCounterPreferenceUpdater createUpdater(Context context, String tag) {
			return new PlateCounterPreferenceLagacyUpdater(context, tag);
		}
	}
}
