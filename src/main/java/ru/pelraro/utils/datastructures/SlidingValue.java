/*
 * Counts events in a ring of buckets, 30 by default, kept as a string of the form
 * bucketCount;lastShiftTime;head;b0,b1,... When restored from such a string, shiftBuckets advances
 * the ring by the steps TimeUtils.daysBetween reports since lastShiftTime and zeroes the buckets
 * it passes, so increment adds to the current bucket and total sums the whole window.
 */
package ru.pelraro.utils.datastructures;

import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logLevel = Level.D, logTag = "MonthlySlidingValue ")
public class SlidingValue {

    private final static Log LOG = Log.getLog(SlidingValue.class);

    private long lastShiftTime;
    private int head;
    private int currentIndex;
    private TimeUtils.Time time;
    private int[] buckets;
    private int bucketCount;

    /**
     * A null or empty string starts fresh buckets of the given size; the Time argument is the
     * clock that stamps lastShiftTime and measures elapsed time.
     */
    SlidingValue(TimeUtils.Time time, String string, int size) {
        this.time = time;
        if (!TextUtils.isEmpty(string)) {
            deserialize(string);
        } else {
            initBuckets(size);
        }
    }

    public SlidingValue(String string) {
        this(new TimeUtils.Time(), string, 30);
    }

    private void initBuckets(int size) {
        buckets = new int[size];
        lastShiftTime = time.currentTimeMillis();
        currentIndex = 0;
        head = 0;
        bucketCount = size;
    }

    private void deserialize(String value) {
        try {
            String[] bucketCfg = value.split(";");
            bucketCount = Integer.parseInt(bucketCfg[0]);
            lastShiftTime = Long.parseLong(bucketCfg[1]);
            head = Integer.parseInt(bucketCfg[2]);
            String[] bucketsStr = bucketCfg[3].split(",");
            buckets = new int[bucketsStr.length];
            for (int i = 0; i < bucketsStr.length; i++) {
                buckets[i] = Integer.parseInt(bucketsStr[i]);
            }
            shiftBuckets();
        } catch (Exception e) {
            LOG.e("Error during deserialization of interval", e);
            initBuckets(30);
        }
    }

    public String serialize() {
        StringBuilder serializedValue = new StringBuilder(50);
        serializedValue.append(bucketCount).append(';').append(lastShiftTime).append(';').append(head).append(';');
        for (int bucket : buckets) {
            serializedValue.append(bucket).append(',');
        }
        serializedValue.deleteCharAt(serializedValue.length() - 1);
        return serializedValue.toString();
    }

    public void increment() {
        buckets[currentIndex]++;
    }

    public int total() {
        int sum = 0;
        for (int bucket : buckets) {
            sum += bucket;
        }
        return sum;
    }

    /**
     * Example with 30 buckets and head 28: a shift of 3 makes the current index (28 + 3) % 30 = 1
     * and zeroes buckets 29, 0 and 1; a shift of 30 or more clears every bucket and restarts at
     * index 0.
     */
    private void shiftBuckets() {
        int shift = (int) TimeUtils.daysBetween(lastShiftTime, time.currentTimeMillis());
        if (shift >= getBucketCount()) {
            currentIndex = 0;
            Arrays.fill(buckets, 0);
        } else {
            currentIndex = (head + shift) % getBucketCount();
            for (int i = 1; i <= shift; i++) {
                int nextBucketIndex = (head + i) % getBucketCount();
                buckets[nextBucketIndex] = 0;
            }
        }
        head = currentIndex;
        lastShiftTime = time.currentTimeMillis();
    }

    private int getBucketCount() {
        return bucketCount;
    }
}
