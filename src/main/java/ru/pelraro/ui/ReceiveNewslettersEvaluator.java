/*
 * Formats a Boolean log value as yes or no; abort always returns false.
 */
package ru.pelraro.ui;

import ru.pelraro.analytics.LogEvaluator;

public class ReceiveNewslettersEvaluator implements LogEvaluator<Boolean> {

    @Override
    public String format(Boolean evaluatedValue) {
        if (evaluatedValue) {
            return "yes";
        }
        return "no";
    }

    public boolean abort() {
        return false;
    }
}
