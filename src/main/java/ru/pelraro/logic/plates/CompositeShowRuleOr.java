/*
 * Shows when any child rule shows; all children are still evaluated.
 */
package ru.pelraro.logic.plates;

public class CompositeShowRuleOr extends CompositeShowRule {

	public CompositeShowRuleOr(final ShowRule... showRules) {
		super(showRules);
	}

	@Override
	protected boolean combine(boolean first, boolean second) {
		return first | second;
	}
}
