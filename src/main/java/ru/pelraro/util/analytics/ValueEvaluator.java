/*
 * Maps a non-negative long to a bucket label. The index is the value divided by bucketSize and
 * then by divisor, truncated. The label shows the index and the next index each multiplied by
 * divisor as plain decimals. Indexes of 99 or more collapse into one open-ended label.
 */
package ru.pelraro.util.analytics;

import java.math.BigDecimal;

import ru.pelraro.analytics.LogEvaluator;

public class ValueEvaluator implements LogEvaluator<Long> {

    private double bucketSize;

    private BigDecimal divisor;

    private boolean negativeSeen;


    @Override
    public String evaluate(Long currentValue) {
        // A negative value is not bucketed. It returns an empty label and sets the flag.
        if (currentValue < 0) {
            negativeSeen = true;
            return "";
        }
        final int index = bucketIndex(currentValue);
        // With divisor 10, every index from 99 up gives ">= 990".
        if (index >= 99) {
            return ">= " + formatValue(99L);
        }
        return formatValue(index) + " - " + formatValue(index + 1);
    }

    private int bucketIndex(long currentValue) {
        // The cast truncates toward zero. With bucketSize 1 and divisor 10, the value 257 gives
        // 25.7, so index 25 and the label "250 - 260".
        double divide = (currentValue / bucketSize) / divisor.doubleValue();
        return (int) divide;
    }

    private String formatValue(long value) {
        BigDecimal strippedDivisor = new BigDecimal(value).multiply(divisor).stripTrailingZeros();
        if (strippedDivisor.compareTo(BigDecimal.ZERO) == 0) { // a zero may keep a scale after stripTrailingZeros, e.g. 0E+2
            strippedDivisor = BigDecimal.ZERO;
        }
        return strippedDivisor.toPlainString();
    }
}
