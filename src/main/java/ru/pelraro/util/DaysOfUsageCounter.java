/*
 * Keeps usage counters in the default shared preferences: a days-of-usage counter raised at most
 * once per calendar day, and three run counters that each rise by one per incrementRunCounts call.
 * The days counter stays -1 until it is seeded from the immediate run count or first incremented,
 * and its last update time decides whether today has already been counted. Writes use apply, whose
 * in-memory update is visible to the next read in the same process, so a get right after a set
 * sees the new value.
 */
package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import ru.pelraro.util.log.Log;

public final class DaysOfUsageCounter {
    private static final String PREF_DUC_COUNTER = "duc_counter";
    private static final String PREF_DUC_COUNTER_LAST_UPDATE = "duc_counter_last_update";
    private static final String PREF_RUNS_AFTER_UPDATE_COUNT = "runs_count_after_update";
    private static final String PREF_RUNS_AFTER_UPDATE_COUNT_IMM = "runs_count_after_update_imm";
    private static final String PREF_RUNS_IGNORE_UPDATE_COUNT = "runs_count_ignore_update";

    private static final Log logger = Log.getLog(DaysOfUsageCounter.class);

    public static int getRunsCountAfterUpdateImm(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_RUNS_AFTER_UPDATE_COUNT_IMM, -1);
    }

    public static int getCounter(Context context) {
        // -1 means the counter was never stored, in which case initCounter tries to seed it.
        int duc = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_DUC_COUNTER, -1);
        if (duc == -1) {
            return initCounter(context);
        }
        return duc;
    }

    private static int initCounter(Context context) {
        int initial = getRunsCountAfterUpdateImm(context);

        // Seeds the day counter from the immediate run count and stamps the current time, so the
        // same day is not counted again. When no runs are recorded, nothing is stored and -1 is
        // returned.
        if (initial != -1) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt(PREF_DUC_COUNTER, initial)
                    .putLong(PREF_DUC_COUNTER_LAST_UPDATE, System.currentTimeMillis())
                    .apply();
        }
        return initial;
    }

    private static long getCounterLastUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_DUC_COUNTER_LAST_UPDATE, 0);
    }

    public static void incrementCounter(Context context) {
        int counter = getCounter(context);
        long counterLastUpdate = getCounterLastUpdate(context);

        // Counted at most once per day
        if (counter != -1 && DateUtils.isToday(counterLastUpdate)) {
            return;
        }

        // Example: a counter of 4 last stamped yesterday becomes 5 with a new stamp, and a second
        // call on the same day returns early. A counter still at -1 skips the early return and
        // becomes 0.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(PREF_DUC_COUNTER, ++counter)
                .putLong(PREF_DUC_COUNTER_LAST_UPDATE, System.currentTimeMillis())
                .apply();

    }

    public static void incrementRunCounts(Context context) {
        // The first two run counters default to -1, so the first call stores 0 in each; the ignore
        // counter defaults to 0 and becomes 1.
        int dayslimit = getRunsAfterUpdateCount(context);
        setRunsAfterUpdateCount(context, dayslimit + 1);

        int rt = getRunsCountAfterUpdateImm(context);
        setRunsAfterUpdateImmCount(context, rt + 1);

        int ignore = getRunsIgnoreUpdateCount(context);
        setRunsIgnoreUpdateCount(context, ignore + 1);
    }


    public static void setRunsAfterUpdateCount(Context context, int value) {
        int prevValue = getRunsAfterUpdateCount(context);
        // Logs the old and new values before writing; no other setter here logs.
        logger.d("setRunsAfterUpdateCount prev = " + prevValue + ", new count = " + value);
        putPreferenceInt(context, value, PREF_RUNS_AFTER_UPDATE_COUNT);
    }

    public static int getRunsAfterUpdateCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_RUNS_AFTER_UPDATE_COUNT, -1);
    }


    public static void setRunsAfterUpdateImmCount(Context context, int value) {
        putPreferenceInt(context, value, PREF_RUNS_AFTER_UPDATE_COUNT_IMM);
    }

    public static int getRunsIgnoreUpdateCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_RUNS_IGNORE_UPDATE_COUNT, 0);
    }

    private static void setRunsIgnoreUpdateCount(Context context, int value) {
        putPreferenceInt(context, value, PREF_RUNS_IGNORE_UPDATE_COUNT);
    }

    private static void putPreferenceInt(Context context, int value, String preferenceName) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(preferenceName, value)
                .apply();
    }

    /**
     * Number of days on which the app was used; -1 while nothing has been counted yet.
     */
    public static int getDaysOfUsage(Context context) {
        return getCounter(context);
    }

    /**
     * Gives the same result as getDaysOfUsage and readDaysOfUsage; all three may seed the counter
     * as a side effect through getCounter.
     */
    public static int countDaysOfUsage(Context context) {
        return getCounter(context);
    }

    public static int readDaysOfUsage(Context context) {
        return getCounter(context);
    }

    /**
     * Counts a use of the app for today; further uses on the same day change nothing.
     */
    public static void registerUsage(Context context) {
        incrementCounter(context);
    }

    /**
     * Counts a launch of the main screen in all run counters.
     */
    public static void registerLaunch(Context context) {
        incrementRunCounts(context);
    }

    /**
     * Number of the current session since the last update of the app (runs after update).
     */
    public static int getCurrentSession(Context context) {
        // Returns -1 before the first launch has been counted.
        return getRunsAfterUpdateCount(context);
    }

    /**
     * Number of sessions over all versions of the app.
     */
    public static int getTotalSessions(Context context) {
        return getRunsIgnoreUpdateCount(context);
    }
}
