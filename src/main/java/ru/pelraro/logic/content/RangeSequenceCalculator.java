/*
 * Splits the span from start to end into equal-width millisecond ranges plus one open-ended range
 * beyond end, and formats each range as a label in seconds. The list is computed once in the
 * constructor, and getRanges returns that stored list itself.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RangeSequenceCalculator {
    public static final long DEFAULT_END_MILLIS = TimeUnit.SECONDS.toMillis(24);
    private final double start;
    private final double end;
    private final long steps;
    private final List<Range> ranges;

    public RangeSequenceCalculator() {
        // The defaults are start 0 ms, end 24000 ms and 97 steps. Since the step count is stored
        // as 96, each range is 24000 / 96 = 250 ms wide. That gives 96 ranges up to 24000 plus the
        // overflow range, 97 in all.
        this(TimeUnit.SECONDS.toMillis(0), DEFAULT_END_MILLIS, 97);
    }

    public RangeSequenceCalculator(double start, double end, long steps) {
        if (start > end) {
            throw new IllegalArgumentException("mStart > mEnd");
        }
        this.start = start;
        this.end = end;
        // The last slot is kept for the range beyond end, so only steps - 1 ranges split the span.
        // With steps equal to 1, the loop never runs and only the overflow range is produced.
        this.steps = steps - 1;
        ranges = computeRanges();
    }

    private List<Range> buildRanges() {
        // The width is end divided by the step count, measured from zero rather than from start.
        // The loop clamps each range to start and end; for example, with start 100 and the other
        // defaults, the first range is 100–250.
        double step = end / steps;
        final List<Range> ranges = new ArrayList<>();
        for (int i = 0; i < steps; i++) {
            final double currentValue = Math.max(start, step * i);
            final double nextValue = Math.min(end, step * (i + 1));
            final Range range = new Range(currentValue, nextValue);
            ranges.add(range);
        }
        final double minValue = end;
        // The upper bound of the last range is Integer.MAX_VALUE held as a double, so this range
        // covers values from end up to that bound.
        final double maxValue = 2147483647;// equals Integer.MAX_VALUE
        final Range range = new Range(minValue, maxValue);
        ranges.add(range);
        return ranges;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    private List<Range> computeRanges() {
        final List<Range> ranges = buildRanges();
        return new ArrayList<>(ranges);
    }

    public static final class Range implements Comparable {

        public final double start;
        public final double end;

        @Override
        public int compareTo(@NonNull Object another) {
            // Expects a Double, not another Range, and compares this range's start with it.
            return compareStartTo((Double) another);
        }

        /**
         * @param x1 In milliseconds
         * @param x2 In milliseconds
         */
        public Range(double x1, double x2) {
            this.start = x1;
            this.end = x2;
        }

        public double getWidth() {
            return end - start;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "width =" + (end - start) +
                    ", mX1=" + start +
                    ", mX2=" + end +
                    '}';
        }

        public String formatLabel() {
            // A range starting exactly at DEFAULT_END_MILLIS, such as the overflow range under the
            // default settings, gets ">24.00". Other ranges print start and end in seconds, so
            // 250–500 ms becomes "0.25-0.50". Locale.ENGLISH keeps the decimal separator a dot.
            if (start == RangeSequenceCalculator.DEFAULT_END_MILLIS) {
                return ">" + String.format(Locale.ENGLISH, "%1$.2f", RangeSequenceCalculator.DEFAULT_END_MILLIS / (TimeUnit.SECONDS.toMillis(1) * 1.0));
            }
            return String.format(Locale.ENGLISH, "%1$.2f", start / (TimeUnit.SECONDS.toMillis(1) * 1.0)) + "-" + String.format(Locale.ENGLISH, "%1$.2f", end / (TimeUnit.SECONDS.toMillis(1) * 1.0));
        }

        public int compareStartTo(@NonNull Double aDouble) {
            // Uses exact floating-point equality, so a start that differs only by rounding counts
            // as greater or smaller, not equal.
            if (start == aDouble) {
                return 0;
            } else if (start < aDouble) {
                return -1;
            }
            return 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Range range = (Range) o;

            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
            // matches the doubleToLongBits values that hashCode uses, so equal ranges hash alike.
            if (Double.compare(range.start, start) != 0) return false;
            if (Double.compare(range.end, end) != 0) return false;

            return true;
        }

        @Override
        public int hashCode() {
            long temp;
            temp = Double.doubleToLongBits(start);
            int result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(end);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }
}
