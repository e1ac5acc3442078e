/*
 * Factory for the two contact-permission plate counters, each showing from the first day of usage
 * up to five times, plus a reset for both plates.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

public abstract class ShowCounters {

	public static ShowCounter createAutocompleteContactCounter(Context context) {
		return new ShowCounter.Legacy(
				context, "autocomplete_contact_permissions_plate", "autocomplete_contact_permissions_plate", 0, 5);
	}

	private static PlateCounterPreferenceUpdater createAutocompleteContactUpdater(Context context) {
		return new PlateCounterPreferenceLagacyUpdater(context, "autocomplete_contact_permissions_plate");
	}

	public static ShowCounter createAddressBookCounter(Context context) {
		return new ShowCounter.Legacy(
				context, "addressbook_contact_permissions_plate", "addressbook_contact_permissions_plate", 0, 5);
	}

	private static PlateCounterPreferenceUpdater createAddressBookUpdater(Context context) {
		return new PlateCounterPreferenceLagacyUpdater(context, "addressbook_contact_permissions_plate");
	}

	/**
	 * Each reset builds a legacy updater for the same tag, clears the closed flag and zeroes the
	 * shown count, so both plates can show again.
	 */
	public static void resetAllPlates(Context context) {
		for (PlateCounterPreferenceUpdater updater : new PlateCounterPreferenceUpdater[]{
				createAutocompleteContactUpdater(context),
				createAddressBookUpdater(context)
		}) {
			updater.resetPlateClosed();
		}
	}
}
