/*
 * Caches the device year class from the YearClass library in a static atomic integer, where -1
 * means not yet set.
 */
package ru.pelraro.util;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;

import java.util.concurrent.atomic.AtomicInteger;

public class FacebookAge {

    private final static AtomicInteger cachedYearClass = new AtomicInteger(-1);

    private FacebookAge() {
    }

    public static int getCachedYearClass() {
        return cachedYearClass.get();
    }

    public static void initYearClass(Context context) {
        // YearClass.get runs on every call, but compareAndSet stores only the first value.
        cachedYearClass.compareAndSet(-1, YearClass.get(context));
    }
}
