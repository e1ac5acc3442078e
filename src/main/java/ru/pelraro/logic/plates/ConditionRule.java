package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.ConditionChecker;
import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Rule that checks its conditions at runtime, each time it is asked whether to show.
 */
public class ConditionRule implements ShowRule {

    private final Collection<Condition> conditions;

    public ConditionRule(final Collection<Condition> conditions) {
        this.conditions = conditions;
    }

    @Override
    public boolean isShown(final Context context) {
        // A fresh checker is built per call, so conditions reflect the current state each time.
        final ConditionChecker conditionChecker = new ConditionChecker(context);
        return conditionChecker.matchesAll(this.conditions);
    }

    @Override
    public void onEvent(final EventsAcceptor.Event event) {
        // no-op
    }
}
