/*
 * Show rule that asks its day sequence whether the current day-of-usage count from
 * DaysOfUsageCounter falls inside it; events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.logic.content.ShowDaysSequence;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.DaysOfUsageCounter;

public class ShowDaysSequenceRule implements ShowRule {

    private final ShowDaysSequence sequence;

    public ShowDaysSequenceRule(ShowDaysSequence sequence) {
        this.sequence = sequence;
    }

    public ShowDaysSequence getSequence() {
        return sequence;
    }

    @Override
    public boolean isShown(Context context) {
        // Reads the counter anew on each call, so the answer can change from one call to the next
        // without rebuilding the rule.
        return sequence.isDayWithinSequence(DaysOfUsageCounter.getDaysOfUsage(context));
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {

    }
}
