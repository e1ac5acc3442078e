/*
 * Counts plate impressions inside a time window, keeping the counter and window data in a
 * PeriodStorage. BasePeriod holds the start and end times and the counting logic, while each
 * subclass names its counter key and decides in updateStorage how the window is set or moved
 * forward. SessionPeriod and EverPeriod keep the open window from Long.MIN_VALUE to
 * Long.MAX_VALUE; VersionPeriod starts a new window when the version rises, and DatePeriod cuts
 * calendar windows. VersionPeriod and DatePeriod call updateStorage from their constructors, so
 * their bounds are set before getCount or recordImpression runs.
 */
package ru.pelraro.logic.plates;

import androidx.annotation.VisibleForTesting;

import java.util.Calendar;

import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

public interface Period {

    int getCount();

    void recordImpression(long timestamp);

    PeriodStorage getStorage();

    /**
     * The window is never set, so every recordImpression adds one and getCount never drops to 0
     * from expiry.
     */
    class SessionPeriod extends Period.BasePeriod {

        public SessionPeriod(PeriodStorage storage) {
            super(storage);
        }

        @Override
        void updateStorage(PeriodStorage storage, long time) {

        }

        @Override
        String getCounterKey() {
            return "_session_counter";
        }
    }

    /**
     * Same open window as SessionPeriod, kept under a separate counter key.
     */
    class EverPeriod extends Period.BasePeriod {

        public EverPeriod(PeriodStorage storage) {
            super(storage);
        }

        @Override
        void updateStorage(PeriodStorage storage, long time) {
        }

        @Override
        String getCounterKey() {
            return "_ever_counter";
        }
    }

    interface VersionFetcher {

        int getVersion();
    }

    /**
     * The window starts when a higher version was first seen and has no end, so the counter holds
     * impressions since that version.
     */
    class VersionPeriod extends Period.BasePeriod {
        private final Period.VersionFetcher versionFetcher;

        public VersionPeriod(PeriodStorage storage) {
            this(storage, new BuildConfigVersionFetcher(), new TimeUtils.Time());
        }

        @VisibleForTesting
        VersionPeriod(PeriodStorage storage, Period.VersionFetcher versionFetcher, TimeUtils.Time time) {
            super(storage, time);
            this.versionFetcher = versionFetcher;

            // Called here, after versionFetcher is assigned, because updateStorage reads it and
            // the base constructor runs before that assignment.
            updateStorage(storage, time.currentTimeMillis());
        }

        @Override
        void updateStorage(PeriodStorage storage, long time) {
            long storedVersion = this.storage.getLong("_last_version");
            // A stored 0 means no version was recorded yet, since both storages return 0 for
            // missing keys. Example: with 28298 stored, the fetched version is saved, the start
            // becomes now and the counter is zeroed; an equal or higher stored version reuses the
            // saved update time as the start.
            if (storedVersion == 0 || storedVersion < versionFetcher.getVersion()) {
                this.storage.putLong("_last_version", versionFetcher.getVersion());
                this.storage.putLong("_last_version_update", time);

                setStartTime(time);
                resetCount();
            } else {
                setStartTime(this.storage.getLong("_last_version_update"));
            }
        }

        @Override
        String getCounterKey() {
            return "_version_counter";
        }

        static class BuildConfigVersionFetcher implements VersionFetcher {

            // application version code
            @Override
            public int getVersion() {
                return 28299;
            }
        }
    }

    /**
     * Windows follow one another from the first saved start date; each ends at local midnight of
     * its start day shifted by dayOffset days, then by monthOffset months.
     */
    class DatePeriod extends Period.BasePeriod {

        private int monthOffset;
        private int dayOffset;

        public DatePeriod(PeriodStorage storage, int monthOffset, int dayOffset) {
            super(storage);
            init(storage, monthOffset, dayOffset);
        }

        public DatePeriod(PeriodStorage storage, int daysCount, TimeProvider timeProvider) {
            // daysCount becomes dayOffset with no month shift.
            this(storage, 0, daysCount, timeProvider);
        }

        public DatePeriod(PeriodStorage storage, int monthOffset, int dayOffset, TimeProvider timeProvider) {
            super(storage, timeProvider);
            init(storage, monthOffset, dayOffset);
        }

        private void init(PeriodStorage storage, int monthOffset, int dayOffset) {
            this.monthOffset = monthOffset;
            this.dayOffset = dayOffset;
            // The offsets must be assigned before this call, because nextBoundary reads them.
            updateStorage(storage, timeProvider.currentTimeMillis());
        }

        @Override
        protected void updateStorage(PeriodStorage storage, long time) {
            long savedStartTime = storage.getLong("_start_date");
            // First run: the window starts now and ends at the next boundary.
            if (savedStartTime == 0) {
                storage.putLong("_start_date", time);
                setStartTime(time);
                setEndTime(nextBoundary(getStartTime()));
            } else {
                long savedEndTime = nextBoundary(savedStartTime);

                // The stored window has ended, so the counter is zeroed and windows are stepped
                // until one ends at or after time. Example with dayOffset 1: start Monday 15:00
                // ends Tuesday 00:00; at Wednesday 10:00 the loop moves to Tuesday 00:00 to
                // Wednesday 00:00, then to Wednesday 00:00 to Thursday 00:00.
                if (savedEndTime < time) {
                    resetCount();

                    while (savedEndTime < time) {
                        savedStartTime = savedEndTime;
                        savedEndTime = nextBoundary(savedStartTime);
                    }
                }

                // Saving the advanced start keeps later calls from stepping again over the same
                // windows.
                storage.putLong("_start_date", savedStartTime);
                setStartTime(savedStartTime);
                setEndTime(savedEndTime);
            }

        }

        /**
         * Uses the default time zone of Calendar.getInstance. Days are added before months, and
         * Calendar clamps the day when a month is shorter: January 30 plus one day and one month
         * gives the last day of February.
         */
        private long nextBoundary(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            calendar.set(Calendar.HOUR_OF_DAY, 00);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 00);

            calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
            calendar.add(Calendar.MONTH, monthOffset);

            return calendar.getTimeInMillis();
        }

        @Override
        String getCounterKey() {
            return "_date_counter";
        }
    }

    abstract class BasePeriod implements Period {
        PeriodStorage storage;
        final TimeProvider timeProvider;
        /**
         * Defaults give an open window, kept by subclasses that never set bounds.
         */
        private long startTime = Long.MIN_VALUE;
        private long endTime = Long.MAX_VALUE;

        BasePeriod(PeriodStorage storage, TimeProvider timeProvider) {
            this.storage = storage;
            this.timeProvider = timeProvider;
        }

        public BasePeriod(PeriodStorage storage) {
            this(storage, new TimeUtils.Time());
        }

        @Override
        public PeriodStorage getStorage() {
            return storage;
        }

        @Override
        public final int getCount() {
            // Returns 0 once the clock passes the window end without changing storage; the stored
            // counter is replaced only when recordImpression or updateStorage runs.
            return (int) (timeProvider.currentTimeMillis() > getEndTime() ? 0 : storage.getLong(getCounterKey()));
        }

        @Override
        public final void recordImpression(long time) {
            // Timestamps before the window start are ignored. One past the end moves the window
            // using the current clock, not the given timestamp, and restarts the counter at 1;
            // otherwise the counter grows by one.
            if (time >= getStartTime()) {
                if (time > getEndTime()) {
                    updateStorage(storage, timeProvider.currentTimeMillis());
                    storage.putLong(getCounterKey(), 1);
                } else {
                    storage.putLong(getCounterKey(), storage.getLong(getCounterKey()) + 1);
                }
            }
        }

        protected void resetCount() {
            storage.putLong(getCounterKey(), 0);

        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        abstract void updateStorage(PeriodStorage storage, long time);

        abstract String getCounterKey();
    }
}
