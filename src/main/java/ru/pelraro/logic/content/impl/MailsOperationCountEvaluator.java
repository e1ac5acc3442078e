/*
 * Buckets an operation count into a coarse string for analytics; shouldLog always reports false.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.LogEvaluator;

public class MailsOperationCountEvaluator implements LogEvaluator<Integer> {
	public MailsOperationCountEvaluator() {

	}

	public boolean shouldLog() {
		return false;
	}

	@Override
	public String evaluate(Integer param) {
		// For example, 37 gives "40", 150 stays "150", 151 gives "200", 5 stays "5" and -3 gives
		// "-1". A null count throws NullPointerException.
		if (param > 1000) {
			return "1001";
		}

		if (param > 100) {
			if (param % 50 > 0) {
				return Integer.toString((param/50 + 1) * 50);
			}
		} else if (param > 10) {
			if (param % 10 > 0) {
				return Integer.toString((param/10 + 1) * 10);
			}
		} else if (param < 0) {
			return "-1";
		}

		return param.toString();
	}
}
