/*
 * Allows only one plate per day among rules sharing a PeriodStorage: each impression stores the
 * plate name and the current time, and a plate is hidden while a different plate was stored less
 * than a day ago.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeProvider;

public class OnePlatePerDayRule implements ShowRule {

    private final String plateName;
    private PeriodStorage periodStorage;
    private TimeProvider timeProvider;

    public OnePlatePerDayRule(String plateName, PeriodStorage periodStorage, TimeProvider timeProvider) {
        this.plateName = plateName;
        this.periodStorage = periodStorage;
        this.timeProvider = timeProvider;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        if (event == EventsAcceptor.Event.IMPRESSION) {
            periodStorage.putString("_last_plate", plateName);
            // The time comes from the injected TimeProvider, the same clock wasShownRecently
            // compares against, so tests can control both.
            periodStorage.putLong("_last_plate_time", timeProvider.currentTimeMillis());
        }
    }

    @Override
    public boolean isShown(Context context) {
        return !wasShownRecently();
    }

    // another plate was shown within the last day
    private boolean wasShownRecently() {
        boolean equalPlate = TextUtils.equals(periodStorage.getString("_last_plate"), plateName);
        // Example: plate B shown at time T hides plate A until T plus DAY_IN_MILLIS, while B
        // itself stays visible because its name matches.
        return !equalPlate
                && periodStorage.getLong("_last_plate_time") + DateUtils.DAY_IN_MILLIS > timeProvider.currentTimeMillis();
    }
}
