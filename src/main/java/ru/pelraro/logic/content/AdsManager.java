/*
 * An entity manager for advertising content. It creates loaders for ad content and trackers for
 * statistics, locations and links, and cancels the loads for a location. The Screen enum keeps a
 * visit counter per screen in SharedPreferences. shouldShowBanner compares that counter with a
 * banner's frequency.
 */
package ru.pelraro.logic.content;

import android.content.SharedPreferences;

import java.util.List;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.mailbox.cmd.Cancelable;

public interface AdsManager extends EntityManager<AdvertisingContent<?>, AdvertisingContentInfo> {

    AdsLoader<Void, ?> createLoader(AdvertisingContentInfo info);

    AdsTracker<? extends AdsTracker<?>> createStatisticsTracker(List<AdsStatistic> statistics);

    AdsTracker<? extends AdsTracker<?>> createLocationTracker(AdLocation.Type type);

    AdsTracker<? extends AdsTracker<?>> getLocationTracker(AdLocation.Type type);

    AdsLinkTracker createLinkTracker(String url);

    void onScreenVisited(Screen screen);

    boolean shouldShowBanner(Screen screen, BannersContent bannersContent);

    /**
     * The ad loads started for this location; cancelling them drops the results still to come.
     */
    Cancelable forLocation(AdLocation.Type type);

    interface AdsLoadListener {

        void onSuccess(AdvertisingContent<?> content);

        void onError();
    }

    /**
     * A loader that can also take a listener for the success or error of the ad load.
     */
    interface AdsLoader<R, T extends AdsLoader<R, ?>> extends EntityLoader<R, T> {

        T withListener(AdsLoadListener listener);
    }

    enum Screen {
        READ_EMAIL(Constants.STORE_ELEMENT_KEY_READ_EMAIL) {
            @Override
            public void visited(SharedPreferences preferences) {
                // The counter is incremented on every visit; the first visit stores 1.
                long counter = preferences.getLong(getStorageKey(), 0) + 1;
                // On overflow, Long.MAX_VALUE + 1 wraps to a negative number, so the counter
                // restarts at 1 instead.
                if (counter < 0) {
                    counter = 1;
                }
                // apply() updates the in-memory value at once and writes it to disk
                // asynchronously.
                preferences.edit().putLong(getStorageKey(), counter).apply();

            }

            @Override
            public boolean shouldShow(SharedPreferences preferences, BannersContent bannersContent) {
                // Reads the counter without changing it, so the result depends on whether visited
                // ran first.
                long counter = preferences.getLong(getStorageKey(), 0);
                // A frequency of 0 shows the banner every time, and the check short-circuits so
                // the modulo never divides by zero. With frequency 3, it shows at counter values
                // 3, 6, 9 and so on.
                return bannersContent.getFrequency() == Constants.DEFAULT_FREQUENCY ||
                        counter % bannersContent.getFrequency() == 0;
            }
        };

        private static class Constants {
            private static final String STORE_ELEMENT_KEY_READ_EMAIL = "read_email_counter";
            private static final int DEFAULT_FREQUENCY = 0;
        }

        /**
         * The SharedPreferences key that holds this screen's counter.
         */
        private String mStorageKey;

        Screen(final String storageKey) {
            mStorageKey = storageKey;
        }

        public abstract void visited(SharedPreferences preferences);

        public String getStorageKey() {
            return mStorageKey;
        }

        public abstract boolean shouldShow(SharedPreferences preferences, BannersContent bannersContent);
    }
}
