/*
 * Compares and steps times by calendar day in the device's default time zone, formats them, and
 * wraps the system clocks. Every day operation builds a fresh Calendar through toCalendar, so no
 * state is shared between calls. The comparisons reduce both times to a local day number in
 * dayNumber and compare those integers. Time reads the wall clock and the boot clock directly, and
 * its static methods return whatever TimeProvider Locator.locate gives for the context. Timer
 * measures intervals on the boot clock, so changes to the wall clock do not disturb it.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar-day arithmetic in the default time zone, plus the system clock and a stopwatch.
 */
public class TimeUtils {

    /**
     * 86,400,000 ms. It is used only in dayNumber, on values already shifted to UTC, where every
     * day has exactly this length.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static Calendar toCalendar(long timeMillis) {
        // getInstance uses the default time zone and locale, so results follow the device setting
        // at the moment of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    /**
     * Moves the calendar to the start (00:00:00.000) of its day.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long startOfDay(long timeMillis) {
        Calendar calendar = toCalendar(timeMillis);
        clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * The same time of day on the next calendar day, so a DST change keeps the wall-clock time.
     */
    public static long nextDay(long timeMillis) {
        Calendar calendar = toCalendar(timeMillis);
        // Calendar carries over into month and year, so adding a day to the last day of a year
        // gives the first day of the next.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The same time of day seven calendar days later.
     */
    public static long nextWeek(long timeMillis) {
        Calendar calendar = toCalendar(timeMillis);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long first, long second) {
        // Comparing day numbers rather than raw milliseconds lets two times on one local date
        // match, whatever their hours.
        return dayNumber(first) == dayNumber(second);
    }

    /**
     * True when first falls on a later calendar day than second; the time of day does not count.
     */
    public static boolean isAfterDay(long first, long second) {
        return dayNumber(first) > dayNumber(second);
    }

    /**
     * True when first falls on an earlier calendar day than second; the time of day does not
     * count.
     */
    public static boolean isBeforeDay(long first, long second) {
        return dayNumber(first) < dayNumber(second);
    }

    /**
     * Number of calendar-day boundaries between the two times, whichever comes first: 23:50 and
     * 00:10 of the next day are one day apart, while 00:10 and 23:50 of the same day are zero.
     */
    public static long daysBetween(long first, long second) {
        return Math.abs(dayNumber(second) - dayNumber(first));
    }

    public static String formatTime(String pattern, long timeMillis) {
        // A new SimpleDateFormat is built on every call because one instance must not be shared
        // between threads; month and day names follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Days since the epoch of the local date the time falls on.
     */
    private static long dayNumber(long timeMillis) {
        Calendar calendar = toCalendar(timeMillis);
        clearTime(calendar);
        // Local midnight shifted by the zone and DST offsets is the UTC midnight of the same date.
        long localMidnight = calendar.getTimeInMillis()
                + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        // floorDiv rounds toward negative infinity, so a shifted value of -1 ms is day -1, where
        // plain division would give 0. Example: at UTC+3 without DST, a local midnight lies
        // 10,800,000 ms before the UTC midnight of its date, and adding that offset makes it an
        // exact multiple of DAY_MILLIS.
        return Math.floorDiv(localMidnight, DAY_MILLIS);
    }

    /**
     * The system clock. Code that should work with a replaceable clock asks for the TimeProvider
     * registered in the Locator through {@link #forContext}.
     */
    public static class Time implements TimeProvider {

        public static TimeProvider forContext(Context context) {
            // from and create below return the same object as this method.
            return Locator.locate(context, TimeProvider.class);
        }

        public static TimeProvider from(Context context) {
            return forContext(context);
        }

        public static TimeProvider create(Context context) {
            return forContext(context);
        }

        @Override
        public long currentTimeMillis() {
            // The wall clock can jump when the device time is changed, which is why Timer does not
            // use it.
            return System.currentTimeMillis();
        }

        /**
         * Milliseconds since boot, including deep sleep; unaffected by changes of the wall clock.
         */
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    /**
     * A stopwatch on the elapsed-realtime clock. A stopped timer keeps its last measurement until
     * it is restarted.
     */
    public static class Timer {

        /**
         * Timer creates its own Time, so it always reads SystemClock and never the provider
         * registered in Locator.
         */
        private final Time time = new Time();
        private long startTime;
        private long stopTime;
        private boolean inProgress;

        /**
         * Starts measuring from now, dropping any earlier measurement.
         */
        public void restart() {
            startTime = time.elapsedRealtime();
            stopTime = startTime;
            inProgress = true;
        }

        public void stop() {
            // A second stop keeps the first measurement, because inProgress is already false.
            if (inProgress) {
                stopTime = time.elapsedRealtime();
                inProgress = false;
            }
        }

        public boolean isInProgress() {
            return inProgress;
        }

        /**
         * Time measured so far while running, or between the last restart and stop; 0 before the
         * first restart.
         */
        public long timeElapsed() {
            // Example: restart at 1,000 ms of uptime and read at 1,250 to get 250; stop at 1,400,
            // and every later read gives 400 until the next restart.
            return (inProgress ? time.elapsedRealtime() : stopTime) - startTime;
        }
    }
}
