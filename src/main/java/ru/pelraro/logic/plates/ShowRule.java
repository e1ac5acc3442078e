/*
 * isShown gives one rule's verdict for the given Context, and onEvent feeds the rule the plate's
 * events that its counts come from.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * One condition of a plate: the plate is shown only while all its rules agree. Rules also hear the
 * plate's events (impressions, actions and the like) to keep the counts they decide by.
 */
public interface ShowRule {

    boolean isShown(Context context);

    void onEvent(EventsAcceptor.Event event);
}
