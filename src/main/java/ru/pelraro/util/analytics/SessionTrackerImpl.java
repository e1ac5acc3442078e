/*
 * Counts per-session values: a UI-visit flag, errors seen by the user, crashes, and API, ad-slot
 * and ad-link byte totals. Counting starts in an in-memory Bundle. The first migrateToPreferences
 * call, made directly or through flush, endSession or onAppCrashed, switches to SharedPreferences.
 * It then reports the values already stored there as one bucketed analytics event if any is
 * nonzero, and overwrites them with the in-memory counters. After that switch every read and write
 * goes to preferences, and later migrations do nothing. The instance lock guards both the storage
 * swap and each read-modify-write counter update.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.utils.analytics.SessionTracker;

public class SessionTrackerImpl extends SessionTracker {

    /**
     * Begins in memory, so nothing is written to preferences before migration. It is replaced once
     * by Preferences and never set back.
     */
    private StorageMode storage = new StorageMode.InMemory();
    @NonNull
    private final Context context;

    public SessionTrackerImpl(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Getters and adders lock on the instance, the same lock migrateToPreferences holds while it
     * swaps and syncs storage.
     */
    public synchronized boolean wasInUi() {
        return storage.getBoolean("was_in_ui");
    }

    @Override
    public synchronized void markWasInUi() {
        storage.putBoolean("was_in_ui", true);
    }

    public synchronized int getErrorsCount() {
        return storage.getInt("errors_seen_by_user");
    }

    @Override
    public synchronized void onErrorSeenByUser() {
        // accumulateInt is read-then-write, so it runs here under the method's lock.
        accumulateInt("errors_seen_by_user", 1);
    }

    public synchronized int getCrashCount() {
        return storage.getInt("app_crashed");
    }

    @Override
    public void onAppCrashed() {
        // Migration runs first, so the crash is counted in preferences, which outlive the process.
        // The lock is re-entrant, so taking it again below is allowed.
        migrateToPreferences();
        synchronized (this) {
            accumulateInt("app_crashed", 1);
        }
    }

    public synchronized long getApiRxBytes() {
        return storage.getLong("api_rx");
    }

    public synchronized long getApiTxBytes() {
        return storage.getLong("api_tx");
    }

    public synchronized long getApiTxSendBytes() {
        return storage.getLong("api_tx_send");
    }

    @Override
    public synchronized void addApiTxBytes(long bytes) {
        accumulateLong("api_tx", bytes);
    }

    @Override
    public synchronized void addApiTxSendBytes(long bytes) {
        accumulateLong("api_tx_send", bytes);
    }

    @Override
    public synchronized void addApiRxBytes(long bytes) {
        accumulateLong("api_rx", bytes);
    }

    public synchronized long getAdSlotRxBytes() {
        return storage.getLong("ad_slot_rx");
    }

    public synchronized long getAdSlotTxBytes() {
        return storage.getLong("ad_slot_tx");
    }

    @Override
    public synchronized void addAdSlotTxBytes(long txBytes) {
        accumulateLong("ad_slot_tx", txBytes);
    }

    @Override
    public synchronized void addAdSlotRxBytes(long rxBytes) {
        accumulateLong("ad_slot_rx", rxBytes);
    }

    public synchronized long getAdLinkRxBytes() {
        return storage.getLong("ad_link_rx");
    }

    public synchronized long getAdLinkTxBytes() {
        return storage.getLong("ad_link_tx");
    }

    @Override
    public synchronized void addAdLinkTxBytes(long txBytes) {
        accumulateLong("ad_link_tx", txBytes);
    }

    @Override
    public synchronized void addAdLinkRxBytes(long rxBytes) {
        accumulateLong("ad_link_rx", rxBytes);
    }

    /**
     * A missing key reads as 0, so the first add stores diff itself: 0 + 1500 stores 1500. The sum
     * is not range-checked and wraps past Long.MAX_VALUE.
     */
    private void accumulateLong(String key, long diff) {
        long value = storage.getLong(key);
        storage.putLong(key, value + diff);
    }

    private void accumulateInt(String key, int diff) {
        int value = storage.getInt(key);
        storage.putInt(key, value + diff);
    }

    @Override
    public synchronized void migrateToPreferences() {
        // Only the first call does work. After it, storage is a Preferences instance.
        if (storage instanceof StorageMode.InMemory) {
            StorageMode previousStorage = this.storage;
            // The swap comes before any reads, so the getters below return the values saved in
            // preferences earlier, not the in-memory counters.
            this.storage = new StorageMode.Preferences(context);
            // When every stored value is zero, as on a first run, no event is sent.
            if (hasAnyData()) {
                logSessionComplete(context,
                        getErrorsCount(),
                        getCrashCount(),
                        getApiRxBytes(),
                        getApiTxBytes(),
                        getApiTxSendBytes(),
                        getAdSlotRxBytes(),
                        getAdSlotTxBytes(),
                        getAdLinkRxBytes(),
                        getAdLinkTxBytes());
            }
            // After the report, the in-memory counters replace the persisted ones and become the
            // data for the next report.
            this.storage.syncFrom(previousStorage);
        }
    }

    /**
     * The session ends with a crash (the uncaught-exception handler calls this), so it is counted
     * as one.
     */
    @Override
    public void endSession() {
        onAppCrashed();
    }

    @Override
    public void flush() {
        migrateToPreferences();
    }

    @Override
    public void startSession(long duration) {
        // The duration is ignored. Marking a UI visit makes the reported event the user-session
        // name instead of the background one.
        markWasInUi();
    }

    // This tracker keeps counters only, no session timing, so the timing calls change nothing.
    @Override
    public void trackEvent(long timestampMillis) {
    }

    @Override
    public void pauseSession() {
    }

    @Override
    public void resumeSession() {
    }

    @Override
    public void setStartTime(long time) {
    }

    @Override
    public void setSessionId(long sessionId) {
    }

    @Override
    public void setLastActivity(long lastActivityTime) {
    }

    @Override
    public void addElapsedTime(long elapsedTime) {
    }

    @Override
    public void setTimeout(long millis) {
    }

    /**
     * The check stops at the first nonzero value. It reads whichever storage is current, which is
     * preferences when called from migration.
     */
    private boolean hasAnyData() {
        return getApiTxBytes() != 0 ||
                getApiTxSendBytes() != 0 ||
                getApiRxBytes() != 0 ||
                getAdSlotTxBytes() != 0 ||
                getAdSlotRxBytes() != 0 ||
                getAdLinkRxBytes() != 0 ||
                getAdLinkTxBytes() != 0 ||
                getCrashCount() != 0 ||
                getErrorsCount() != 0;
    }

    String getSessionEventName() {
        // Inside migration this reads the stored flag, so the event name follows the stored values
        // rather than the in-memory ones.
        return wasInUi() ? "UserSessionCompleteV2_Event" :
                "BackgroundSessionCompleteV2_Event";
    }

    @Analytics
    private void logSessionComplete(Context context,
                                    @Analytics.Param Integer errorsCount,
                                    @Analytics.Param Integer crashCount,
                                    @Analytics.Param Long apiRxBytes,
                                    @Analytics.Param Long apiTxBytes,
                                    @Analytics.Param Long apiTxSendBytes,
                                    @Analytics.Param Long adSlotRxBytes,
                                    @Analytics.Param Long adSlotTxBytes,
                                    @Analytics.Param Long adLinkRxBytes,
                                    @Analytics.Param Long adLinkTxBytes) {

        // "_Event" is appended to the name returned by getSessionEventName.
        String eventName = new StringBuffer().append(getSessionEventName()).append("_Event").toString();
        // If any evaluator reports exclusion, the whole event is suppressed. Each result is OR-ed
        // in.
        boolean shouldNotSend = false;
        Map<String, String> args = new LinkedHashMap<>();
        BucketEvaluator errorsCountEvaluator = new BucketEvaluator();
        // Only bucket labels are sent, never raw counts. For example, 3 errors gives "3" and 42
        // gives "40-50".
        args.put("errors_count", String.valueOf(errorsCountEvaluator.evaluate(errorsCount)));
        shouldNotSend |= errorsCountEvaluator.isExcluded();
        BucketEvaluator crashesCountEvaluator = new BucketEvaluator();
        args.put("app_crashes", String.valueOf(crashesCountEvaluator.evaluate(crashCount)));
        shouldNotSend |= crashesCountEvaluator.isExcluded();
        TxRxBucketEvaluator rxEvaluator = new TxRxBucketEvaluator();
        // Each Long is unboxed inside evaluate. The getters return primitives, so these values are
        // never null.
        args.put("api_rx", String.valueOf(rxEvaluator.evaluate(apiRxBytes)));
        shouldNotSend |= rxEvaluator.isExcluded();
        TxRxBucketEvaluator txEvaluator = new TxRxBucketEvaluator();
        args.put("api_tx", String.valueOf(txEvaluator.evaluate(apiTxBytes)));
        shouldNotSend |= txEvaluator.isExcluded();
        TxRxBucketEvaluator txSendEvaluator = new TxRxBucketEvaluator();
        args.put("api_tx_send_v2", String.valueOf(txSendEvaluator.evaluate(apiTxSendBytes)));
        shouldNotSend |= txSendEvaluator.isExcluded();
        TxRxBucketEvaluator slotRxEvaluator = new TxRxBucketEvaluator();
        args.put("ad_slot_rx_v2", String.valueOf(slotRxEvaluator.evaluate(adSlotRxBytes)));
        shouldNotSend |= slotRxEvaluator.isExcluded();
        TxRxBucketEvaluator slotTxEvaluator = new TxRxBucketEvaluator();
        args.put("ad_slot_tx", String.valueOf(slotTxEvaluator.evaluate(adSlotTxBytes)));
        shouldNotSend |= slotTxEvaluator.isExcluded();
        TxRxBucketEvaluator linkRxEvaluator = new TxRxBucketEvaluator();
        args.put("ad_link_rx", String.valueOf(linkRxEvaluator.evaluate(adLinkRxBytes)));
        shouldNotSend |= linkRxEvaluator.isExcluded();
        TxRxBucketEvaluator linkTxEvaluator = new TxRxBucketEvaluator();
        args.put("ad_link_tx", String.valueOf(linkTxEvaluator.evaluate(adLinkTxBytes)));
        shouldNotSend |= linkTxEvaluator.isExcluded();
        // The event is sent only for a real context and only when nothing is excluded.
        if (!(context instanceof DummyContext) && !shouldNotSend) {
            AnalyticsLogger.getEventLogger(context).logEvent(eventName, args);
        }
    }

    /**
     * Key-value store behind the counters. In both implementations a missing key reads as 0 or
     * false.
     */
    private interface StorageMode {
        void putInt(String key, int value);

        int getInt(String key);

        void putLong(String key, long value);

        long getLong(String key);

        void putBoolean(String key, boolean value);

        boolean getBoolean(String key);

        void syncFrom(@NonNull StorageMode previousStorage);

        class Preferences implements StorageMode {

            private final SharedPreferences prefs;

            Preferences(@NonNull Context context) {
                // A private file that every Preferences instance opened from the same app shares.
                prefs = context.getSharedPreferences("session_tracker_prefs", Context.MODE_PRIVATE);
            }

            @Override
            public void putInt(String key, int value) {
                // Each put applies its own editor. The value is visible to reads at once and
                // written to disk later.
                prefs.edit().putInt(key, value).apply();
            }

            @Override
            public int getInt(String key) {
                return prefs.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                prefs.edit().putLong(key, value).apply();
            }

            @Override
            public long getLong(String key) {
                return prefs.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                prefs.edit().putBoolean(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key) {
                return prefs.getBoolean(key, false);
            }

            @Override
            public void syncFrom(@NonNull StorageMode previousStorage) {
                // One editor applies all ten values together. It overwrites the stored values
                // rather than adding to them.
                prefs.edit()
                        .putBoolean("was_in_ui", previousStorage.getBoolean("was_in_ui"))
                        .putInt("errors_seen_by_user", previousStorage.getInt("errors_seen_by_user"))
                        .putInt("app_crashed", previousStorage.getInt("app_crashed"))
                        .putLong("api_rx", previousStorage.getLong("api_rx"))
                        .putLong("api_tx", previousStorage.getLong("api_tx"))
                        .putLong("api_tx_send", previousStorage.getLong("api_tx_send"))
                        .putLong("ad_slot_rx", previousStorage.getLong("ad_slot_rx"))
                        .putLong("ad_slot_tx", previousStorage.getLong("ad_slot_tx"))
                        .putLong("ad_link_rx", previousStorage.getLong("ad_link_rx"))
                        .putLong("ad_link_tx", previousStorage.getLong("ad_link_tx"))
                        .apply();
            }
        }

        class InMemory implements StorageMode {

            /**
             * The Bundle lives only as long as the process. Its counts are lost if the process
             * dies before migration.
             */
            private final Bundle bundle = new Bundle();

            @Override
            public void putInt(String key, int value) {
                bundle.putInt(key, value);
            }

            @Override
            public int getInt(String key) {
                return bundle.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                bundle.putLong(key, value);
            }

            @Override
            public long getLong(String key) {
                return bundle.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                bundle.putBoolean(key, value);
            }

            @Override
            public boolean getBoolean(String key) {
                return bundle.getBoolean(key, false);
            }

            @Override
            public void syncFrom(@NonNull StorageMode previousStorage) {
                // Migration only ever creates Preferences, so InMemory is never the target of a
                // sync.
                throw new RuntimeException("Should not sync memory with preferences");
            }
        }
    }

    /**
     * Buckets byte counts in steps of 51 200 bytes (50 KiB), labelled in KiB. For example, 120 000
     * gives 120000 / 51200 = 2, then 2 × 50 = 100, so the label is "100-150". Zero or negative
     * values give "0". Values from 98 × 51 200 = 5 017 600 bytes upward give "> 5 MB". A null
     * value throws NullPointerException on unboxing.
     */
    static class TxRxBucketEvaluator implements LogEvaluator<Long> {

        @Override
        public String evaluate(Long value) {
            String res = "0";
            if (value > 0) {
                long i = value / 51200;
                if (i > 97) {
                    res = "> 5 MB";
                } else {
                    i *= 50;
                    res = i + "-" + (i + 50);
                }
            }

            return res;
        }

        /**
         * Returns false for every value, so this evaluator never suppresses the event.
         */
        public boolean isExcluded() {
            return false;
        }
    }

    /**
     * Values 1 to 9 are shown exactly, 10 to 99 by tens, 100 to 999 by hundreds, and 1000 or more
     * as "1000+". For example, 42 gives i = 4, so "40-50", and 250 gives "200-300". Zero or
     * negative values give "0".
     */
    public static class BucketEvaluator implements LogEvaluator<Integer> {

        @Override
        public String evaluate(Integer value) {
            String res = "0";
            if (value > 0) {
                int i;
                if (value < 10) {
                    res = value.toString();
                } else if (value < 100) {
                    i = value / 10;
                    res = (i * 10) + "-" + ((i + 1) * 10);
                } else if (value < 1000) {
                    i = value / 100;
                    res = (i * 100) + "-" + ((i + 1) * 100);
                } else {
                    res = "1000+";
                }
            }

            return res;
        }

        public boolean isExcluded() {
            return false;
        }
    }
}
