/*
 * Keeps a plate's shown count, closed flag and app-version number in the default shared
 * preferences under keys built from a tag. It loads them once in the constructor and writes all
 * three back together in savePreferences.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlateCounterPreferenceUpdater {

	private SharedPreferences preferences;
	private int timesShown;
	private boolean plateClosed;
	private final String timesShownKey;
	private final String plateClosedKey;
	private int appVersion;
	private final String appVersionKey;

	public PlateCounterPreferenceUpdater(Context context, String tag) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		timesShownKey = tag + "_times_shown";
		plateClosedKey = tag + "_plate_closed";
		appVersionKey = tag + "_plate_app_version";
		// The stored version is only read here and written back unchanged; the literal serves as
		// the default when the key is absent.
		appVersion = preferences.getInt(appVersionKey, 28299);
		timesShown = preferences.getInt(timesShownKey, 0);
		plateClosed = preferences.getBoolean(plateClosedKey, false);
	}

	void setTimesShown(int timesShown) {
		this.timesShown = timesShown;
	}

	public void resetPlateClosed() {
		plateClosed = false;
		savePreferences();
	}

	public void savePreferences() {
		preferences.edit()
				.putInt(timesShownKey, timesShown)
				.putBoolean(plateClosedKey, plateClosed)
				.putInt(appVersionKey, appVersion)
				.apply();
	}
}
