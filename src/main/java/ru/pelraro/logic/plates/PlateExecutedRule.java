/*
 * Shows a plate only while the PlateStatePreference built from the context and plate name does not
 * report it executed; impression and other events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.adapter.PlateStatePreference;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class PlateExecutedRule implements ShowRule {

    private final String plateName;

    public PlateExecutedRule(String plateName) {
        this.plateName = plateName;
    }

    @Override
    public boolean isShown(Context context) {
        return !new PlateStatePreference(context, plateName).isExecuted();
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        // empty
    }
}
