/*
 * Turns a duration in milliseconds into a coarse bucket label. The value is divided by the
 * divisor, snapped to a step of 1, 10 or 100 (or 5, 50 or 500 in the upper half of each range),
 * then multiplied back; anything over 1000 units becomes a capped "+" label.
 */
package ru.pelraro.analytics;

public class TimerEvaluator implements LogEvaluator<Long> {
    private final int divisor;

    /**
     * A non-numeric string throws NumberFormatException from parseInt.
     */
    public TimerEvaluator(String rounder) {
        this(Integer.parseInt(rounder));
    }

    public TimerEvaluator(int divisor) {
        this.divisor = divisor;
    }

    public boolean abort() {
        return false;
    }

    @Override
    public String format(Long milliseconds) {
        double value = (double) milliseconds / divisor;
        if (value > 1000) {
            return String.valueOf(1000 * divisor) + "+";
        } else if (value > 100) {
            return formatWithStep(value, 100);
        } else if (value > 10) {
            return formatWithStep(value, 10);
        } else {
            return formatWithStep(value, 1);
        }
    }

    private String formatWithStep(double value, int step) {
        return value > 5 * step ? formatScaled(value, 5 * step) : formatScaled(value, step);
    }

    private String formatScaled(double value, int scale) {
        return String.valueOf(roundToStep(value, scale) * divisor);
    }

    private long roundToStep(double value, int step) {
        return Math.round(value / step) * step;
    }
}
