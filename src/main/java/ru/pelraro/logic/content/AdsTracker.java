/*
 * A fluent tracker for ad items: it takes a callback, models or ids, records events, and inherits
 * the access-check steps of ActionBuilder.
 */
package ru.pelraro.logic.content;

public interface AdsTracker<T extends AdsTracker<?>> extends ActionBuilder<T> {

    T withCallback(DataManager.Callback<DataManager.OnCompleteListener> callback);

    T withModels(TrackModel[] models);

    T withIds(Long[] ids);

    T trackClick();

    T trackCount(int count);

    T trackId(long id);

    T trackOpen();

    T trackShow();

    T trackClose();

    T trackProviderError();

    T syncAdvertising();
}
