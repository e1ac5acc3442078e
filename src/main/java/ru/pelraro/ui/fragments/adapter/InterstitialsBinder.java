/*
 * Contract for an interstitial ad binder that can load, show and cancel an ad.
 */
package ru.pelraro.ui.fragments.adapter;

public interface InterstitialsBinder {

    void cancel();

    void load();

    void show();
}
