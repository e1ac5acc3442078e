package ru.pelraro.logic.content;

/**
 * A builder step that sets the URL of the ad link to track.
 */
public interface AdsLinkTracker {

    AdsLinkTracker withUrl(String url);
}
