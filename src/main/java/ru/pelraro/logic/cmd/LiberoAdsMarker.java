package ru.pelraro.logic.cmd;

/**
 * Marks the command that requests the ad parameters of an account; once it has run, the
 * advertising chunk queues the AppsFlyer parameters step after it.
 */
public interface LiberoAdsMarker {
}
