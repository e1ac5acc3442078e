/*
 * Folds several child rules into one show decision through a combine step chosen by the subclass,
 * and passes every event to all children.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

abstract class CompositeShowRule implements ShowRule {

	protected ShowRule[] rules;

	CompositeShowRule(final ShowRule... showRules) {
		rules = showRules;
	}

	@Override
	public void onEvent(final EventsAcceptor.Event event) {
		for (final ShowRule rule : rules) {
			rule.onEvent(event);
		}
	}

	@Override
	public boolean isShown(final Context context) {
		// At least one child is needed, since the first is read before the loop. Every child's
		// isShown runs, with no short-circuit.
		boolean result = rules[0].isShown(context);
		for (int i = 1; i < rules.length; i++) {
			result = combine(result, rules[i].isShown(context));
		}
		return result;
	}

	protected abstract boolean combine(boolean first, boolean second);
}
