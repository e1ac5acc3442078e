/*
 * Decides whether one helper may be shown, using the record HelpersStorage keeps under helperId,
 * and on each impression event applies a transaction that increments that record's show count and
 * sets its state to true.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.config.HelpersStorage;
import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperUpdateTransaction;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class HelperRule implements ShowRule {

    private final int helperId;
    private final long minIntervalMillis;
    private final int minVersion;
    private final HelpersStorage storage;

    public HelperRule(HelpersStorage storage, int helperId, long minIntervalMillis, int minVersion) {
        this.helperId = helperId;
        this.minIntervalMillis = minIntervalMillis;
        this.minVersion = minVersion;
        this.storage = storage;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        if (event == EventsAcceptor.Event.IMPRESSION) {
            storage.applyTransaction(new HelperUpdateTransaction(helperId).incrementShowCount().setState(true));
        }
    }

    @Override
    public boolean isShown(Context context) {
        Helper helper = storage.getHelper(helperId);
        // A missing record hides the helper. A record whose state is false is shown; once state is
        // true it shows again only if its show count is below minVersion and more than
        // minIntervalMillis have passed since its stored time, because && binds before ||.
        return helper != null && (!helper.getState() || isOutdated(helper) && isExpired(helper));
    }

    private boolean isOutdated(Helper helper) {
        return helper.getShowCount() < minVersion;
    }

    private boolean isExpired(Helper helper) {
        return System.currentTimeMillis() - helper.getTime() > minIntervalMillis;
    }
}
