/*
 * Shows only when every child rule shows; all children are still evaluated.
 */
package ru.pelraro.logic.plates;

public class CompositeShowRuleAnd extends CompositeShowRule {

	public CompositeShowRuleAnd(final ShowRule... showRules) {
		super(showRules);
	}

	@Override
	protected boolean combine(boolean first, boolean second) {
		return first & second;
	}
}
