/*
 * Formats a byte count as a megabyte range label for analytics, with bucket width growing with
 * size.
 */
package ru.pelraro.util.analytics.storage;

import ru.pelraro.analytics.LogEvaluator;

public class StorageEvaluator implements LogEvaluator<Long> {

    @Override
    public String format(Long val) {
        // Null or negative input yields null instead of a label.
        if (val == null || val < 0) {
            return null;
        }
        // 8 GB
        if (val >= 8589934592L) {
            return "8+";
        }
        // bytes to MB
        long valMb = val / 1048576L;
        long step = bucketStepFor(valMb);
        // Example: 37 MB gets step 5, so the lower bound is 35 and the label is 35_40; 1010 MB
        // gets step 25, giving 1000_1025, which is cut to 1000_1024 below.
        long lowerBound = valMb - valMb % step;
        long upperBound = lowerBound + step;
        if (upperBound == 1025L) {
            // 1 GB is an upper bound, however, it logically refers to 1024 MB
            upperBound = 1024L;
        }
        return lowerBound + "_" + upperBound;
    }

    private long bucketStepFor(long valMb) {
        if (valMb < 10) {
            return 1L;
        }
        if (valMb < 100) {
            return 5;
        }
        if (valMb < 1024) {
            return 25;
        }
        if (valMb < 2048) {
            return 1024;
        }
        if (valMb < 4096) {
            return 2048;
        }
        if (valMb < 8192) {
            return 4096;
        }
        return -1;
    }
}
