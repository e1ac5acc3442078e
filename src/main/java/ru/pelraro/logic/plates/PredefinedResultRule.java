/*
 * Show rule that returns the boolean fixed at construction on every isShown call and ignores every
 * event.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

public class PredefinedResultRule implements ShowRule {

    private final boolean result;

    public PredefinedResultRule(boolean result) {
        this.result = result;
    }

    @Override
    public boolean isShown(Context context) {
        return result;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {

    }
}
