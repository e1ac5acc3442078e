/*
 * Read-only view of a tracked ad item: its banner, id and statistics.
 */
package ru.pelraro.logic.content;

import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;

public interface TrackModel {
    AdvertisingBanner getBanner();

    Long getId();

    Collection<AdsStatistic> getStatistics();
}
