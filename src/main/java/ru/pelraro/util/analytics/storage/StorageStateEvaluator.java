/*
 * Reports total and free space, summed over the app's external files directories, as size-range
 * labels. The constructor builds an ordered list of non-overlapping buckets. collectStorageState
 * measures both values and maps each to the first bucket that contains it, or to 100Gb+ above 100
 * GB.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageStateEvaluator {
    private static final BigDecimal MEGABYTE = new BigDecimal(1024 * 1024);
    private static final BigDecimal GIGABYTE = new BigDecimal(1024 * 1024 * 1024);

    /**
     * Converts a byte amount to the unit with one decimal place, rounded half up, and supplies the
     * suffix used in labels.
     */
    private enum UnitType {
        MB {
            @Override
            public double getValueFromBytes(BigDecimal value) {
                return value.divide(MEGABYTE, 1, RoundingMode.HALF_UP).doubleValue();
            }

            @Override
            public String getName() {
                return "Mb";
            }
        },
        GB {
            @Override
            public double getValueFromBytes(BigDecimal value) {
                return value.divide(GIGABYTE, 1, RoundingMode.HALF_UP).doubleValue();
            }

            @Override
            public String getName() {
                return "Gb";
            }
        };

        public abstract double getValueFromBytes(BigDecimal value);

        public abstract String getName();
    }

    private static class Bucket {
        private BigDecimal minValue;
        private BigDecimal maxValue;

        private UnitType unitType;

        public Bucket(BigDecimal minValue, BigDecimal maxValue, UnitType unitType) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.unitType = unitType;
        }

        /**
         * Both bounds are exclusive, so a value exactly on a bucket edge, including 0, matches no
         * bucket and describeRange returns an empty string.
         */
        public boolean contains(long value) {
            BigDecimal decimalValue = new BigDecimal(value);
            return decimalValue.compareTo(minValue) > 0
                    && decimalValue.compareTo(maxValue) < 0;
        }

        /**
         * Labels use a dot separator whatever the default locale and drop a trailing .0: a bucket
         * from 1.5 GB to 2 GB reads 1.5_2Gb, and one from 100 MB to 200 MB reads 100_200Mb.
         */
        public String describe() {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            DecimalFormat formatter = new DecimalFormat("#.#", symbols);
            formatter.setRoundingMode(RoundingMode.CEILING);
            return String.format("%s_%s%s",
                    formatter.format(unitType.getValueFromBytes(minValue)),
                    formatter.format(unitType.getValueFromBytes(maxValue)),
                    unitType.getName());
        }

        @Override
        public String toString() {
            return "Bucket{" +
                    "mMinValue=" + unitType.getValueFromBytes(minValue) +
                    ", mMaxValue=" + unitType.getValueFromBytes(maxValue) +
                    ", mUnitType=" + unitType +
                    '}';
        }
    }

    private Context context;
    /**
     * Filled once in the constructor, in ascending order, and only read afterwards.
     */
    private List<Bucket> buckets = new ArrayList<>();

    public StorageStateEvaluator(Context context) {
        this.context = context;
        initBuckets();
    }

    public Map<String, String> collectStorageState() {
        // A plain HashMap, so the order of the total and free keys is not fixed.
        Map<String, String> paramMap = new HashMap<>();
        long total = getTotalExternalSpace();
        paramMap.put("total", describeRange(total));
        long free = getFreeExternalSpace();
        paramMap.put("free", describeRange(free));
        return paramMap;
    }

    private String describeRange(long value) {
        // Checked first because the buckets stop at 100 GB.
        if (BigDecimal.valueOf(value).compareTo(GIGABYTE.multiply(BigDecimal.valueOf(100))) > 0) {
            return "100Gb+";
        }
        for(Bucket bucket : buckets) {
            if (bucket.contains(value)) {
                return bucket.describe();
            }
        }
        return "";
    }

    private void initBuckets() {
        // Resulting ranges: 0 to 1024 MB in 100 MB steps with the last cut to 1000_1024Mb, 1 to 10
        // GB in 0.5 GB steps, 10 to 30 GB in 1 GB steps, 30 to 50 GB in 5 GB steps, and 50 to 100
        // GB in 10 GB steps.
        addBuckets(BigDecimal.ZERO, MEGABYTE.multiply(BigDecimal.valueOf(1024)), MEGABYTE.multiply(BigDecimal.valueOf(100)), UnitType.MB);
        addBuckets(GIGABYTE, GIGABYTE.multiply(BigDecimal.valueOf(10)), MEGABYTE.multiply(BigDecimal.valueOf(512)), UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(10)), GIGABYTE.multiply(BigDecimal.valueOf(30)), GIGABYTE, UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(30)), GIGABYTE.multiply(BigDecimal.valueOf(50)), GIGABYTE.multiply(BigDecimal.valueOf(5)), UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(50)), GIGABYTE.multiply(BigDecimal.valueOf(100)), GIGABYTE.multiply(BigDecimal.valueOf(10)), UnitType.GB);
    }

    private void addBuckets(BigDecimal start, BigDecimal end, BigDecimal step, UnitType unitType) {
        BigDecimal currentValue = start;
        while (currentValue.compareTo(end) < 0) {
            // The upper bound is clamped to end, so a step that doesn't divide the range leaves a
            // shorter last bucket instead of overlapping the next range.
            buckets.add(new Bucket(currentValue, currentValue.add(step).compareTo(end) > 0 ? end : currentValue.add(step), unitType));
            currentValue = currentValue.add(step);
        }
    }

    private long getTotalExternalSpace() {
        // Entries can be null for storage that is not currently available, so they are skipped;
        // the sizes of all present volumes are added together.
        File[] externals = context.getExternalFilesDirs(null);
        long total = 0;
        for (File external : externals) {
            if(external != null){
                total += external.getTotalSpace();
            }
        }
        return total;
    }

    private long getFreeExternalSpace() {
        File[] externals = context.getExternalFilesDirs(null);
        long total = 0;
        for (File external : externals) {
            if(external != null){
                total += external.getFreeSpace();
            }
        }
        return total;
    }
}
